/*
 * Adds to the saved-place and fence loading of GeofenceNotificationViewModel the signed-in user's
 * following record of another user. getFollowingStatus(currentUid, userId) loads that record into
 * followingStatus, which screens observe through the no-argument getFollowingStatus.
 * setFollowingSelf writes such a record. Reads and writes go through the inherited load and write
 * helpers and the parent's databaseRepository.
 */
package com.torleria.spointApp.ui.geofence.customGeofence;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationViewModel;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * A user's saved places, the fences the signed-in user set on them, and the signed-in user's
 * following record of that user.
 */
public class CustomGeofenceViewModel extends GeofenceNotificationViewModel {

    /**
     * Kept here because the parent constructor takes only the database repository; its only use is
     * the current uid in setFollowingSelf.
     */
    private final AuthRepository authRepository;
    private final MutableLiveData<ContactRequest> followingStatus = new MutableLiveData<>();

    @Inject
    public CustomGeofenceViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(databaseRepository);
        this.authRepository = authRepository;
    }

    /** currentUid's record of following userId; null when there is none. */
    public void getFollowingStatus(String currentUid, String userId) {
        load(databaseRepository.getFollowingStatus(currentUid, userId),
                new Consumer<DocumentSnapshot>() {
                    @Override
                    public void accept(DocumentSnapshot document) throws Exception {
                        // The value is posted even when it is null, so an observer must treat null
                        // as "no record", not as "not loaded yet".
                        followingStatus.setValue(document.toObject(ContactRequest.class));
                    }
                });
    }

    public LiveData<ContactRequest> getFollowingStatus() {
        return followingStatus;
    }

    /**
     * The follower side is always the current uid from authRepository, unlike getFollowingStatus,
     * where the caller passes currentUid.
     */
    public void setFollowingSelf(String userId, ContactRequest request) {
        write(databaseRepository.setFollowing(authRepository.getCurrentUid(), userId, request));
    }
}
