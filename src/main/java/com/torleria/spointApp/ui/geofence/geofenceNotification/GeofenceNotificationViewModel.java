/*
 * Loads one user's saved places and the fences the signed-in user placed on them, and stores
 * fences. Each load posts to its own LiveData. geofenceLocations and finalGeofenceLocations come
 * from the same query, getGeofenceLocationsSetBy, so a screen can observe a first read and a later
 * read separately; a reload into finalGeofenceLocations does not trigger the observers of
 * geofenceLocations. setLocations holds the user's saved places, which serve as the source for
 * fences copied with setGeofenceLocation. All calls go through the load and write helpers of
 * BaseViewModel.
 */
package com.torleria.spointApp.ui.geofence.geofenceNotification;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * A user's saved places and the fences the signed-in user set on them.
 */
public class GeofenceNotificationViewModel extends BaseViewModel {

    /**
     * Protected so that subclasses such as CustomGeofenceViewModel query through the same
     * repository.
     */
    protected final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<LocationData>> geofenceLocations = new MutableLiveData<>();
    private final MutableLiveData<List<LocationData>> setLocations = new MutableLiveData<>();
    /**
     * Filled by the same query as geofenceLocations, but kept apart so that the two reads reach
     * different observers.
     */
    private final MutableLiveData<List<LocationData>> finalGeofenceLocations = new MutableLiveData<>();

    @Inject
    public GeofenceNotificationViewModel(DatabaseRepository databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    /** The fences on userId's places that currentUid set. */
    public void loadGeofenceLocations(String userId, String currentUid) {
        load(databaseRepository.getGeofenceLocationsSetBy(userId, currentUid),
                new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        geofenceLocations.setValue(toList(snapshot, LocationData.class));
                    }
                });
    }

    public LiveData<List<LocationData>> getGeofenceLocations() {
        return geofenceLocations;
    }

    public void loadSetLocations(String userId) {
        load(databaseRepository.getSetLocations(userId), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                setLocations.setValue(toList(snapshot, LocationData.class));
            }
        });
    }

    public LiveData<List<LocationData>> getSetLocations() {
        return setLocations;
    }

    /** Stores a fence on userId's place; a first one, copied from a saved place, gets its own key. */
    public void setGeofenceLocation(String userId, LocationData location, boolean isSetForFirstTime) {
        // This changes the caller's own LocationData, so after the call that object no longer
        // carries the key of the saved place it came from.
        if (isSetForFirstTime) {
            location.setKey(null);
        }
        // No completion action is passed, so nothing is posted when the write finishes; callers
        // learn about the new state only by loading again.
        write(databaseRepository.setGeofenceLocation(userId, location));
    }

    /** The fences again, once the saved places missing from them were added. */
    public void loadFinalGeofenceLocations(String userId, String currentUid) {
        load(databaseRepository.getGeofenceLocationsSetBy(userId, currentUid),
                new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        finalGeofenceLocations.setValue(toList(snapshot, LocationData.class));
                    }
                });
    }

    public LiveData<List<LocationData>> getFinalGeofenceLocations() {
        return finalGeofenceLocations;
    }
}
