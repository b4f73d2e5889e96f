/*
 * Lists follow-related notifications and group requests by giving the shared paging base class a
 * five-type filter. The two public methods only forward to its first-page and next-page loads.
 */
package com.torleria.spointApp.ui.notification.open;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.NotificationPageViewModel;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * The signed-in user's follow notifications and circle invitations, newest first, a page at a time.
 */
public class NotificationViewModel extends NotificationPageViewModel {

    /**
     * A notification shows on this page only if its type is one of these five. The group request
     * type is here rather than on the group page.
     */
    private static final List<String> TYPES = Arrays.asList(Constants.NOTIFICATION_FOLLOWER_REQUEST,
            Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT, Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY,
            Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT, Constants.NOTIFICATION_GROUP_REQUEST);

    @Inject
    public NotificationViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository, TYPES);
    }

    public void loadNotificationList() {
        loadFirstPage();
    }

    public void loadPaginationNotificationList() {
        loadNextPage();
    }
}
