/*
 * Lists group notifications by giving the shared paging base class a filter of group types. The
 * two public methods only forward to the base class's first-page and next-page loads.
 */
package com.torleria.spointApp.ui.notification.group;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.NotificationPageViewModel;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * The signed-in user's group notifications (invitations are on the follow page), newest first, a page at a time.
 */
public class GroupNotificationViewModel extends NotificationPageViewModel {

    /**
     * Only the directly accepted group type is listed here; the plain group request type is in
     * NotificationViewModel's filter instead.
     */
    private static final List<String> TYPES = Arrays.asList(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY);

    @Inject
    public GroupNotificationViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository, TYPES);
    }

    public void loadGroupNotificationList() {
        loadFirstPage();
    }

    public void loadPaginationGroupNotificationList() {
        loadNextPage();
    }
}
