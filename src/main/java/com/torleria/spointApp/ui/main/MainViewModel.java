/*
 * Loads user records by id into separate LiveData, writes both sides of a follow, and refreshes
 * the list of blocked ids that MainActivity holds in a static field. Each lookup goes through load
 * with a consumer that converts the Firestore result and sets exactly one LiveData, so an observer
 * of one stream is not woken by another lookup. Follow writes go through write, and only
 * saveContactRequest adds a step to run after it. The signed-in uid is read from AuthRepository at
 * each call and is not stored in a field.
 */
package com.torleria.spointApp.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * The main screen's data: the signed-in user, users opened from pushes and links, and follows.
 */
public class MainViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    /**
     * Carries the request object the caller passed to saveContactRequest, the same instance rather
     * than one read back from the database.
     */
    private final MutableLiveData<ContactRequest> saveRequest = new MutableLiveData<>();
    private final MutableLiveData<User> nearMeUserInfo = new MutableLiveData<>();
    private final MutableLiveData<User> userProfileInfo = new MutableLiveData<>();
    private final MutableLiveData<User> userInfo = new MutableLiveData<>();

    @Inject
    public MainViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** The signed-in user asks to follow userId; the stored request is posted. */
    public void saveContactRequest(String userId, ContactRequest request) {
        // Here userId is the user being followed and the signed-in uid is the follower;
        // setFollowingSelf passes the same two ids in the opposite order for the mirror record.
        // The Action sets saveRequest, and LiveData's setValue must run on the main thread.
        write(databaseRepository.setFollower(userId, authRepository.getCurrentUid(), request), new Action() {
            @Override
            public void run() throws Exception {
                saveRequest.setValue(request);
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

    public void redirectToNearMe(String userId) {
        load(databaseRepository.getUserInfo(userId), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // Firestore's toObject returns null for a document that does not exist, so
                // observers of nearMeUserInfo can receive null.
                nearMeUserInfo.setValue(document.toObject(User.class));
            }
        });
    }

    public LiveData<User> getNearMeUserInfo() {
        return nearMeUserInfo;
    }

    /** Posts the user, or null when there is none. */
    public void redirectUserProfile(String userId) {
        load(databaseRepository.getUserInfo(userId), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                userProfileInfo.setValue(document.toObject(User.class));
            }
        });
    }

    public LiveData<User> getUserProfileInfo() {
        return userProfileInfo;
    }

    public void getCurrentUserInfo(String uid) {
        load(databaseRepository.getUserInfo(uid), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // The uid is a parameter, so this can load any user's record, not only the
                // signed-in user's.
                userInfo.setValue(document.toObject(User.class));
            }
        });
    }

    public LiveData<User> getUserInfo() {
        return userInfo;
    }

    /** Fills MainActivity.mBlockerIds with the users the signed-in user blocked, whom lists hide. */
    public void loadBlockerIds() {
        load(databaseRepository.getBlockedIds(authRepository.getCurrentUid()), new Consumer<List<String>>() {
            @Override
            public void accept(List<String> ids) throws Exception {
                // Clearing before addAll replaces the static list's contents, so an id that is no
                // longer returned drops out instead of staying from an earlier load.
                MainActivity.mBlockerIds.clear();
                MainActivity.mBlockerIds.addAll(ids);
            }
        });
    }
}
