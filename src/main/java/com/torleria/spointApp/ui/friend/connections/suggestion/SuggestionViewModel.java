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
 */
public class SuggestionViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<ContactRequest>> allFollowing = new MutableLiveData<>();
    private final MutableLiveData<List<ContactRequest>> allFollower = new MutableLiveData<>();
    private final MutableLiveData<ContactRequest> saveRequest = new MutableLiveData<>();

    @Inject
    public SuggestionViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    public void loadFollowing(String userId) {
        load(databaseRepository.getFollowing(userId), snapshot -> allFollowing.setValue(contactRequests(snapshot)));
    }

    public LiveData<List<ContactRequest>> getAllFollowing() {
        return allFollowing;
    }

    public void loadFollower(String userId) {
        load(databaseRepository.getFollowers(userId), snapshot -> allFollower.setValue(contactRequests(snapshot)));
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
        write(databaseRepository.setFollower(userId, authRepository.getCurrentUid(), request), () -> saveRequest.setValue(request));
    }

    public LiveData<ContactRequest> observeSaveRequest() {
        return saveRequest;
    }

    public void setFollowingSelf(String userId, ContactRequest request) {
        write(databaseRepository.setFollowing(authRepository.getCurrentUid(), userId, request));
    }
}
