package com.torleria.spointApp.ui.friend.connections.suggestion;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

/**
 * The connections of the signed-in user's friends, from which suggestions are drawn, and follows.
 * Each load and save posts to a LiveData of its own, so the observer a screen adds for one friend
 * or one follow sees that result only.
 */
public class SuggestionViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private MutableLiveData<List<ContactRequest>> allFollowing = new MutableLiveData<>();
    private MutableLiveData<List<ContactRequest>> allFollower = new MutableLiveData<>();
    private MutableLiveData<ContactRequest> saveRequest = new MutableLiveData<>();

    @Inject
    public SuggestionViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    public void loadFollowing(String userId) {
        MutableLiveData<List<ContactRequest>> result = allFollowing = new MutableLiveData<>();
        load(databaseRepository.getFollowing(userId), snapshot -> result.setValue(contactRequests(snapshot)));
    }

    public LiveData<List<ContactRequest>> getAllFollowing() {
        return allFollowing;
    }

    public void loadFollower(String userId) {
        MutableLiveData<List<ContactRequest>> result = allFollower = new MutableLiveData<>();
        load(databaseRepository.getFollowers(userId), snapshot -> result.setValue(contactRequests(snapshot)));
    }

    public LiveData<List<ContactRequest>> getAllFollower() {
        return allFollower;
    }

    public void cancelContactRequest(String userId) {
        write(databaseRepository.removeFollow(authRepository.getCurrentUid(), userId));
    }

    public void unFollowUser(String userId) {
        write(databaseRepository.removeFollow(authRepository.getCurrentUid(), userId));
    }

    /** The signed-in user asks to follow userId; the stored request is posted. */
    public void saveContactRequest(String userId, ContactRequest request) {
        MutableLiveData<ContactRequest> result = saveRequest = new MutableLiveData<>();
        write(databaseRepository.setFollower(userId, authRepository.getCurrentUid(), request), () -> result.setValue(request));
    }

    public LiveData<ContactRequest> observeSaveRequest() {
        return saveRequest;
    }

    public void setFollowingSelf(String userId, ContactRequest request) {
        write(databaseRepository.setFollowing(authRepository.getCurrentUid(), userId, request));
    }
}
