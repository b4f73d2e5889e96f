package com.torleria.spointApp.ui.friend.connections.follower;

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
 * A user's followers (or, for the Following page, whom the user follows), and the signed-in
 * user's answers and follows from that list; each answer, unfollow or cancel reloads the list.
 * Each save, accept and following load posts to a LiveData of its own, so the observer a screen
 * adds for one action is not called again for a later one.
 */
public class FollowerViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<ContactRequest>> allFollower = new MutableLiveData<>();
    private MutableLiveData<List<ContactRequest>> allFollowing = new MutableLiveData<>();
    private MutableLiveData<ContactRequest> saveRequest = new MutableLiveData<>();
    private MutableLiveData<StateResource> acceptRequestState = new MutableLiveData<>();
    private String followerUid;
    private boolean following;

    @Inject
    public FollowerViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** The list loadFollower gives: whom the user follows when set, else the user's followers. */
    public void showFollowing(boolean following) {
        this.following = following;
    }

    /** Everyone following userId or asking to; or whom userId follows, after showFollowing(true). */
    public void loadFollower(String userId) {
        followerUid = userId;
        load(following ? databaseRepository.getFollowing(userId) : databaseRepository.getFollowers(userId),
                snapshot -> allFollower.setValue(contactRequests(snapshot)));
    }

    public LiveData<List<ContactRequest>> getAllFollower() {
        return allFollower;
    }

    private void reloadFollower() {
        if (followerUid != null) {
            loadFollower(followerUid);
        }
    }

    public void unFollowUser(String userId) {
        write(databaseRepository.removeFollow(authRepository.getCurrentUid(), userId), this::reloadFollower);
    }

    /** userId no longer follows the signed-in user. */
    public void removeContactRequest(String userId) {
        write(databaseRepository.removeFollow(userId, authRepository.getCurrentUid()), this::reloadFollower);
    }

    public void cancelContactRequest(String userId) {
        write(databaseRepository.removeFollow(authRepository.getCurrentUid(), userId), this::reloadFollower);
    }

    public void rejectContactRequest(String userId) {
        write(databaseRepository.removeFollow(userId, authRepository.getCurrentUid()), this::reloadFollower);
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
}
