/*
 * Extends ProfileViewModel with two LiveData streams fed through the inherited load helper: the
 * fences the signed-in user set on the profile owner's places, and the follow request between the
 * two users. Each loader passes a repository query to load, together with a Consumer that converts
 * the snapshot and sets the matching LiveData. The screen observes the read-only getters, and
 * values arrive only after the matching loader has run.
 */
package com.torleria.spointApp.ui.userprofile;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.main.profile.ProfileViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * Another user's profile: the profile's data, the fences the signed-in user set on their places,
 * and following between the two.
 */
public class UserProfileViewModel extends ProfileViewModel {

    /**
     * Both are written only here and handed out as read-only LiveData.
     */
    private final MutableLiveData<List<LocationData>> geofenceLocations = new MutableLiveData<>();
    private final MutableLiveData<ContactRequest> followerStatus = new MutableLiveData<>();

    @Inject
    public UserProfileViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository);
    }

    /** The fences on the profile owner's places that myUid set. */
    public void loadGeofenceLocations(String profileUid, String myUid) {
        // The query comes from the repository and the result reaches the Consumer through
        // ProfileViewModel's load.
        load(databaseRepository.getGeofenceLocationsSetBy(profileUid, myUid),
                new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        // toList turns each document of the snapshot into a LocationData. setValue
                        // requires the main thread, so load must deliver there.
                        geofenceLocations.setValue(toList(snapshot, LocationData.class));
                    }
                });
    }

    public LiveData<List<LocationData>> getGeofenceLocations() {
        return geofenceLocations;
    }

    /** myUid's request to follow uid; null when there is none. */
    public void getFollowerStatus(String uid, String myUid) {
        load(databaseRepository.getFollowerStatus(uid, myUid), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // Firestore's toObject gives null for a missing document, and that null is pushed
                // to observers as a value.
                followerStatus.setValue(document.toObject(ContactRequest.class));
            }
        });
    }

    /**
     * Observers get every loaded status, including null.
     */
    public LiveData<ContactRequest> observeFollowerStatus() {
        return followerStatus;
    }
}
