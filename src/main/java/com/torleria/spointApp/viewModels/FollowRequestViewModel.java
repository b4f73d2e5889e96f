package com.torleria.spointApp.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.StateResource;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * A list of follow requests (each screen names its own query), and the signed-in user's answers
 * and follows from that list; each answer reloads the list. Each accept and following load posts
 * to a LiveData of its own, so the observer a screen adds for one action is not called again for a
 * later one.
 */
public abstract class FollowRequestViewModel extends FollowViewModel {

    private final MutableLiveData<List<ContactRequest>> allFollower = new MutableLiveData<>();
    private MutableLiveData<List<ContactRequest>> allFollowing = new MutableLiveData<>();
    private MutableLiveData<StateResource> acceptRequestState = new MutableLiveData<>();
    private String followerUid;

    protected FollowRequestViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository);
    }

    /** The requests that loadFollower lists for uid. */
    protected abstract Observable<QuerySnapshot> followerQuery(String uid);

    public void loadFollower(String uid) {
        followerUid = uid;
        load(followerQuery(uid), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                allFollower.setValue(contactRequests(snapshot));
            }
        });
    }

    public LiveData<List<ContactRequest>> getAllFollower() {
        return allFollower;
    }

    protected void reloadFollower() {
        if (followerUid != null) {
            loadFollower(followerUid);
        }
    }

    /** userId no longer follows, or asks to follow, the signed-in user. */
    public void rejectContactRequest(String userId) {
        write(databaseRepository.removeFollow(userId, authRepository.getCurrentUid()), new Action() {
            @Override
            public void run() throws Exception {
                reloadFollower();
            }
        });
    }

    /** Stores uuid's request to follow the signed-in user, as accepted by the caller. */
    public void acceptContactRequest(String uuid, ContactRequest request) {
        MutableLiveData<StateResource> state = acceptRequestState = new MutableLiveData<>(StateResource.loading());
        write(databaseRepository.setFollower(authRepository.getCurrentUid(), uuid, request), new Action() {
            @Override
            public void run() throws Exception {
                state.setValue(StateResource.success(uuid));
                reloadFollower();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                state.setValue(StateResource.error(e.getMessage()));
            }
        });
    }

    public LiveData<StateResource> observeAcceptRequestState() {
        return acceptRequestState;
    }

    /** uuid's record of following the signed-in user. */
    public void setFollowing(String uuid, ContactRequest request) {
        write(databaseRepository.setFollowing(uuid, authRepository.getCurrentUid(), request));
    }

    public void loadFollowing(String uid) {
        MutableLiveData<List<ContactRequest>> result = allFollowing = new MutableLiveData<>();
        load(databaseRepository.getFollowing(uid), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                result.setValue(contactRequests(snapshot));
            }
        });
    }

    public LiveData<List<ContactRequest>> getAllFollowing() {
        return allFollowing;
    }
}
