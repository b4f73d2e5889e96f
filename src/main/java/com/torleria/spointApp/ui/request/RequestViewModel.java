package com.torleria.spointApp.ui.request;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

/**
 * The requests waiting for the signed-in user's answer, and the follow-back that may follow.
 * Each answer reloads the requests. Each accept, following load and save posts to a LiveData of
 * its own, so the observer a screen adds for one answer is not called again for a later one.
 */
public class RequestViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<ContactRequest>> allFollower = new MutableLiveData<>();
    private MutableLiveData<List<ContactRequest>> allFollowing = new MutableLiveData<>();
    private MutableLiveData<ContactRequest> saveRequest = new MutableLiveData<>();
    private MutableLiveData<StateResource> acceptRequestState = new MutableLiveData<>();
    private String followerUid;

    @Inject
    public RequestViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** The pending requests to follow uid. */
    public void loadFollower(String uid) {
        followerUid = uid;
        load(databaseRepository.getFollowerRequests(uid), snapshot -> allFollower.setValue(contactRequests(snapshot)));
    }

    public LiveData<List<ContactRequest>> getAllFollower() {
        return allFollower;
    }

    private void reloadFollower() {
        if (followerUid != null) {
            loadFollower(followerUid);
        }
    }

    /** Stores uuid's request to follow the signed-in user, as accepted by the caller. */
    public void acceptContactRequest(String uuid, ContactRequest request) {
        MutableLiveData<StateResource> state = acceptRequestState = new MutableLiveData<>(StateResource.loading());
        write(databaseRepository.setFollower(authRepository.getCurrentUid(), uuid, request), () -> {
            state.setValue(StateResource.success(uuid));
            reloadFollower();
        }, e -> state.setValue(StateResource.error(e.getMessage())));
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
        load(databaseRepository.getFollowing(uid), snapshot -> result.setValue(contactRequests(snapshot)));
    }

    public LiveData<List<ContactRequest>> getAllFollowing() {
        return allFollowing;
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

    public void rejectContactRequest(String userId) {
        write(databaseRepository.removeFollow(userId, authRepository.getCurrentUid()), this::reloadFollower);
    }
}
