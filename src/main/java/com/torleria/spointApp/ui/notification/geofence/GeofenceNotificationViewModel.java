/*
 * Lists only geofence notifications by handing a one-type filter to the shared paging base class.
 * The two public methods just forward to its first-page and next-page loads, so the paging state
 * lives in the base class.
 */
package com.torleria.spointApp.ui.notification.geofence;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.NotificationPageViewModel;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The signed-in user's geofence notifications, newest first, a page at a time.
 */
public class GeofenceNotificationViewModel extends NotificationPageViewModel {

    /**
     * This immutable one-element list is built once and shared by every instance as the query's
     * type filter.
     */
    private static final List<String> TYPES = Collections.singletonList(Constants.NOTIFICATION_GEOFENCE);

    @Inject
    public GeofenceNotificationViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository, TYPES);
    }

    public void loadGeofenceNotificationList() {
        loadFirstPage();
    }

    public void loadPaginationGeofenceNotificationList() {
        loadNextPage();
    }
}
