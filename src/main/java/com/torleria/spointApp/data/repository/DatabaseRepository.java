package com.torleria.spointApp.data.repository;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ID;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Constants;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The app's documents in Firestore, under the root collection that Constants.setupDB chose.
 */
@Singleton
public class DatabaseRepository {

    @Inject
    public DatabaseRepository() {
    }

    private DocumentReference root(String path) {
        return FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION).document(path);
    }

    private CollectionReference users() {
        return root(Constants.FIREBASE_USER_DATA_PATH).collection(Constants.FIREBASE_USER_DATA_PATH);
    }

    private static <T> Observable<T> observe(Task<T> task) {
        return Observable.create(emitter -> task
                .addOnSuccessListener(result -> {
                    emitter.onNext(result);
                    emitter.onComplete();
                })
                .addOnFailureListener(emitter::onError));
    }

    private static Completable complete(Task<?> task) {
        return Completable.create(emitter -> task
                .addOnSuccessListener(result -> emitter.onComplete())
                .addOnFailureListener(emitter::onError));
    }

    public Observable<DocumentSnapshot> getUserInfo(String uid) {
        return Observable.defer(() -> observe(users().document(uid).get()));
    }

    public Completable setUser(String uid, User user) {
        return Completable.defer(() -> complete(users().document(uid).set(user)));
    }

    public Completable setTrackUser(ID id) {
        return Completable.defer(() -> complete(root(Constants.FIREBASE_TRACK_USER_PATH)
                .collection(Constants.FIREBASE_TRACK_USER_PATH).document(id.getId()).set(id)));
    }

    /** Appends a fix to the user's location history of the given day. */
    public Completable updateLocationData(String uid, String date, LocationData locationData) {
        return Completable.defer(() -> complete(root(Constants.FIREBASE_TIMELINE_PATH)
                .collection(uid).document(date).collection(Constants.FIREBASE_TIMELINE_PATH).add(locationData)));
    }

    /** Stores a notification under its recipient. */
    public Completable updateNotification(String key, Notification notification) {
        return Completable.defer(() -> complete(root(Constants.FIREBASE_NOTIFICATION_PATH)
                .collection(key).add(notification)));
    }

    private CollectionReference geofences(String uid) {
        return root(Constants.FIREBASE_GEOFENCE_PATH).collection(uid);
    }

    /** The fences set on the user's places, each by the user who wants to be told. */
    public Observable<QuerySnapshot> getGeofenceLocations(String uid) {
        return Observable.defer(() -> observe(geofences(uid).get()));
    }

    public Observable<DocumentSnapshot> getGeofenceLocation(String uid, String key) {
        return Observable.defer(() -> observe(geofences(uid).document(key).get()));
    }
}
