package com.torleria.spointApp.ui.geofence.customGeofence;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

/**
 * A user's saved places, the fences the signed-in user set on them, and the signed-in user's
 * following record of that user.
 */
public class CustomGeofenceViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<LocationData>> geofenceLocations = new MutableLiveData<>();
    private final MutableLiveData<List<LocationData>> setLocations = new MutableLiveData<>();
    private final MutableLiveData<List<LocationData>> finalGeofenceLocations = new MutableLiveData<>();
    private final MutableLiveData<ContactRequest> followingStatus = new MutableLiveData<>();

    @Inject
    public CustomGeofenceViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** Stores a fence on userId's place; a first one, copied from a saved place, gets its own key. */
    public void setGeofenceLocation(String userId, LocationData location, boolean isInitial) {
        if (isInitial) {
            location.setKey(null);
        }
        write(databaseRepository.setGeofenceLocation(userId, location));
    }

    /** The fences on userId's places that currentUid set. */
    public void loadGeofenceLocations(String userId, String currentUid) {
        load(databaseRepository.getGeofenceLocationsSetBy(userId, currentUid),
                snapshot -> geofenceLocations.setValue(toList(snapshot, LocationData.class)));
    }

    public LiveData<List<LocationData>> getGeofenceLocations() {
        return geofenceLocations;
    }

    public void loadSetLocations(String userId) {
        load(databaseRepository.getSetLocations(userId), snapshot -> setLocations.setValue(toList(snapshot, LocationData.class)));
    }

    public LiveData<List<LocationData>> getSetLocations() {
        return setLocations;
    }

    /** The fences again, once the saved places missing from them were added. */
    public void loadFinalGeofenceLocations(String userId, String currentUid) {
        load(databaseRepository.getGeofenceLocationsSetBy(userId, currentUid),
                snapshot -> finalGeofenceLocations.setValue(toList(snapshot, LocationData.class)));
    }

    public LiveData<List<LocationData>> getFinalGeofenceLocations() {
        return finalGeofenceLocations;
    }

    /** currentUid's record of following userId; null when there is none. */
    public void getFollowingStatus(String currentUid, String userId) {
        load(databaseRepository.getFollowingStatus(currentUid, userId),
                document -> followingStatus.setValue(document.toObject(ContactRequest.class)));
    }

    public LiveData<ContactRequest> getFollowingStatus() {
        return followingStatus;
    }

    public void setFollowingSelf(String userId, ContactRequest request) {
        write(databaseRepository.setFollowing(authRepository.getCurrentUid(), userId, request));
    }
}
