package com.torleria.spointApp.ui.friend.connections.suggestion;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.FollowViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * The connections of the signed-in user's friends, from which suggestions are drawn, and follows.
 * Each load and save posts to a LiveData of its own, so the observer a screen adds for one friend
 * or one follow sees that result only.
 */
public class SuggestionViewModel extends FollowViewModel {

    private MutableLiveData<List<ContactRequest>> allFollowing = new MutableLiveData<>();
    private MutableLiveData<List<ContactRequest>> allFollower = new MutableLiveData<>();

    @Inject
    public SuggestionViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository);
    }

    public void loadFollowing(String userId) {
        MutableLiveData<List<ContactRequest>> result = allFollowing = new MutableLiveData<>();
        load(databaseRepository.getFollowing(userId), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                result.setValue(contactRequests(snapshot));
            }
        });
    }

    public LiveData<List<ContactRequest>> getAllFollowing() {
        return allFollowing;
    }

    public void loadFollower(String userId) {
        MutableLiveData<List<ContactRequest>> result = allFollower = new MutableLiveData<>();
        load(databaseRepository.getFollowers(userId), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                result.setValue(contactRequests(snapshot));
            }
        });
    }

    public LiveData<List<ContactRequest>> getAllFollower() {
        return allFollower;
    }
}
