package com.torleria.spointApp.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The signed-in user's notifications of some types, newest first, a page at a time; each
 * notification tab names its own loads.
 */
public abstract class NotificationPageViewModel extends BaseViewModel {

    public static final int PAGE_SIZE = 20;

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final List<String> types;
    private final MutableLiveData<List<Notification>> allNotification = new MutableLiveData<>();
    private final List<Notification> notifications = new ArrayList<>();
    private DocumentSnapshot lastVisible;

    protected NotificationPageViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository, List<String> types) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
        this.types = types;
    }

    /** The last notification loaded, after which the next page starts; null before any. */
    public DocumentSnapshot getLastVisible() {
        return lastVisible;
    }

    protected void loadFirstPage() {
        notifications.clear();
        lastVisible = null;
        loadNextPage();
    }

    /** Appends the next page and posts everything loaded so far, earlier entries in place. */
    protected void loadNextPage() {
        load(databaseRepository.getNotifications(authRepository.getCurrentUid(), types, lastVisible, PAGE_SIZE), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                notifications.addAll(toList(snapshot, Notification.class));
                if (!snapshot.isEmpty()) {
                    lastVisible = snapshot.getDocuments().get(snapshot.size() - 1);
                }
                allNotification.setValue(new ArrayList<>(notifications));
            }
        });
    }

    public LiveData<List<Notification>> getAllNotification() {
        return allNotification;
    }
}
