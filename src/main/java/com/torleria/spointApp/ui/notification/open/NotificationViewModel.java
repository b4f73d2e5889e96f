package com.torleria.spointApp.ui.notification.open;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.NotificationPageViewModel;

import javax.inject.Inject;

/**
 * The signed-in user's notifications of every type, newest first, a page at a time.
 */
public class NotificationViewModel extends NotificationPageViewModel {

    @Inject
    public NotificationViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository, null);
    }

    public void loadNotificationList() {
        loadFirstPage();
    }

    public void loadPaginationNotificationList() {
        loadNextPage();
    }
}
