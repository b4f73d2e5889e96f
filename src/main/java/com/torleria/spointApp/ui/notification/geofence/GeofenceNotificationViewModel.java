package com.torleria.spointApp.ui.notification.geofence;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The signed-in user's geofence notifications, newest first, a page at a time.
 */
public class GeofenceNotificationViewModel extends BaseViewModel {

    private static final int PAGE_SIZE = 20;

    private static final List<String> TYPES = Collections.singletonList(Constants.NOTIFICATION_GEOFENCE);

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<Notification>> allNotification = new MutableLiveData<>();
    private final List<Notification> notifications = new ArrayList<>();
    private DocumentSnapshot lastVisible;

    @Inject
    public GeofenceNotificationViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** The last notification loaded, after which the next page starts; null before any. */
    public DocumentSnapshot getLastVisible() {
        return lastVisible;
    }

    public void loadGeofenceNotificationList() {
        notifications.clear();
        lastVisible = null;
        loadPage();
    }

    public void loadPaginationGeofenceNotificationList() {
        loadPage();
    }

    /** Appends the next page and posts everything loaded so far, earlier entries in place. */
    private void loadPage() {
        load(databaseRepository.getNotifications(authRepository.getCurrentUid(), TYPES, lastVisible, PAGE_SIZE), snapshot -> {
            notifications.addAll(toList(snapshot, Notification.class));
            if (!snapshot.isEmpty()) {
                lastVisible = snapshot.getDocuments().get(snapshot.size() - 1);
            }
            allNotification.setValue(new ArrayList<>(notifications));
        });
    }

    public LiveData<List<Notification>> getAllNotification() {
        return allNotification;
    }
}
