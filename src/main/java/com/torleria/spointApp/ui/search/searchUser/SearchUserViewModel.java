package com.torleria.spointApp.ui.search.searchUser;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.FollowViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * Finds users: the ones the signed-in user follows, or by the start of a name, a page at a time;
 * and follows them.
 */
public class SearchUserViewModel extends FollowViewModel {

    private static final int PAGE_SIZE = 30;

    private final MutableLiveData<List<User>> usersBasedOnContacts = new MutableLiveData<>();
    private final MutableLiveData<List<User>> allSearchUser = new MutableLiveData<>();
    private DocumentSnapshot lastVisible;

    @Inject
    public SearchUserViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository);
    }

    /** The users the signed-in user follows or asked to follow. */
    public void getUserBaseContacts() {
        load(databaseRepository.getFollowing(authRepository.getCurrentUid()), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                List<String> ids = new ArrayList<>();
                for (ContactRequest request : contactRequests(snapshot)) {
                    ids.add(request.getKey());
                }
                load(toList(databaseRepository.getUsersInfo(ids), User.class), new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> value) throws Exception {
                        usersBasedOnContacts.setValue(value);
                    }
                });
            }
        });
    }

    public LiveData<List<User>> getUsersBasedOnContacts() {
        return usersBasedOnContacts;
    }

    /**
     * The next page of users whose column starts with query, after lastVisible (the first page
     * when it is null). The cursor moves on only once the page is posted, so observers still see
     * which page it was.
     */
    public void searchUser(String query, String column) {
        load(databaseRepository.searchUsers(column, query, lastVisible, PAGE_SIZE), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                allSearchUser.setValue(toList(snapshot, User.class));
                if (!snapshot.isEmpty()) {
                    lastVisible = snapshot.getDocuments().get(snapshot.size() - 1);
                }
            }
        });
    }

    public LiveData<List<User>> getAllSearchUser() {
        return allSearchUser;
    }

    public void setLastVisible(DocumentSnapshot lastVisible) {
        this.lastVisible = lastVisible;
    }

    public DocumentSnapshot getLastVisible() {
        return lastVisible;
    }
}
