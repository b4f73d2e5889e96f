/*
 * Wraps the database calls for the place map screen. Reads push results into two LiveData fields:
 * followingStatus from the two-argument getFollowingStatus, and geofenceLocations from
 * getGeofenceLocationsQuery. Writes go through write and report nothing back to the screen. Own
 * places use setLocation and deleteLocation keyed by uid; fences use setGeofenceLocation and
 * deleteGeofence keyed by the id of the user whose place they are on.
 */
package com.torleria.spointApp.ui.location.setLocationMap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * Saves, changes and removes a place: the signed-in user's own, or a fence on another user's.
 */
public class SetLocationMapViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    /**
     * Latest result of the two-argument getFollowingStatus, which may be null.
     */
    private final MutableLiveData<ContactRequest> followingStatus = new MutableLiveData<>();
    /**
     * Latest result of getGeofenceLocationsQuery; each query replaces it.
     */
    private final MutableLiveData<List<LocationData>> geofenceLocations = new MutableLiveData<>();

    @Inject
    public SetLocationMapViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /**
     * Read-only view of followingStatus; the other overload with the same name starts the query.
     */
    public LiveData<ContactRequest> getFollowingStatus() {
        return followingStatus;
    }

    /** myUid's record of following userId; null when there is none. */
    public void getFollowingStatus(String myUid, String userId) {
        load(databaseRepository.getFollowingStatus(myUid, userId),
                new Consumer<DocumentSnapshot>() {
                    @Override
                    public void accept(DocumentSnapshot document) throws Exception {
                        // The previous status is replaced on each result, even by null, so
                        // observers must handle null.
                        followingStatus.setValue(document.toObject(ContactRequest.class));
                    }
                });
    }

    /**
     * The follower is always the current auth user rather than a passed id, so this writes only
     * the signed-in user's own following record about userId.
     */
    public void setFollowingSelf(String userId, ContactRequest request) {
        write(databaseRepository.setFollowing(authRepository.getCurrentUid(), userId, request));
    }

    /**
     * key identifies the place under uid; it is the key a new place receives on setLocation.
     */
    public void deleteLocation(String uid, String key) {
        write(databaseRepository.deleteLocation(uid, key));
    }

    /** The fences on uid's place of that name, whoever set them. */
    public void getGeofenceLocationsQuery(String uid, String locationName) {
        load(databaseRepository.getGeofenceLocationsNamed(uid, locationName),
                new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        // Posted on every result, so observers receive a new list for each query.
                        geofenceLocations.setValue(toList(snapshot, LocationData.class));
                    }
                });
    }

    public LiveData<List<LocationData>> getGeofenceLocations() {
        return geofenceLocations;
    }

    /**
     * userId is the user whose place carries the fence, the same id passed to setGeofenceLocation.
     */
    public void deleteGeofence(String userId, String key) {
        write(databaseRepository.deleteGeofence(userId, key));
    }

    /** Stores uid's own place; a new one gets its key. */
    public void setLocation(String uid, LocationData location) {
        write(databaseRepository.setLocation(uid, location));
    }

    /** Stores a fence on userId's place; a new one gets its key. */
    public void setGeofenceLocation(String userId, LocationData location) {
        write(databaseRepository.setGeofenceLocation(userId, location));
    }
}
