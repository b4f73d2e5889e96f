package com.torleria.spointApp.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;

import io.reactivex.functions.Action;

/**
 * The signed-in user's follows from a screen's people: ask to follow, cancel, unfollow. Each save
 * posts to a LiveData of its own, so the observer a screen adds for one follow is not called again
 * for a later one.
 */
public abstract class FollowViewModel extends BaseViewModel {

    protected final AuthRepository authRepository;
    protected final DatabaseRepository databaseRepository;
    private MutableLiveData<ContactRequest> saveRequest = new MutableLiveData<>();

    protected FollowViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** The signed-in user asks to follow userId; the stored request is posted. */
    public void saveContactRequest(String userId, ContactRequest request) {
        MutableLiveData<ContactRequest> result = saveRequest = new MutableLiveData<>();
        write(databaseRepository.setFollower(userId, authRepository.getCurrentUid(), request), new Action() {
            @Override
            public void run() throws Exception {
                result.setValue(request);
            }
        });
    }

    public LiveData<ContactRequest> observeSaveRequest() {
        return saveRequest;
    }

    /** The signed-in user's own record of following userId. */
    public void setFollowingSelf(String userId, ContactRequest request) {
        write(databaseRepository.setFollowing(authRepository.getCurrentUid(), userId, request));
    }

    public void cancelContactRequest(String userId) {
        unFollowUser(userId);
    }

    public void unFollowUser(String userId) {
        write(databaseRepository.removeFollow(authRepository.getCurrentUid(), userId));
    }
}
