/*
 * Sends SOS notifications after a confirmation dialog. send loads the user's group documents on
 * the io scheduler and turns each group into the ids of its other accepted members. It drops
 * repeated ids, loads those profiles in one request, and on the main thread sends each one a
 * notification built by notify. The subscription is added to baseDisposable, and the progress
 * shown at the start is hidden on success and on error.
 */
package com.torleria.spointApp.ui.sos;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

/**
 * SOS from Home: on confirmation, every accepted member of the user's circles gets a notification
 * and push asking for help, with the user's last known position.
 */
public class SOSActivity extends BaseActivity {

    /** The notification's type; the push shows it as its title. */
    static final String NOTIFICATION_SOS = "SOS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.sos_title);
        findViewById(R.id.sos_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialogClass(SOSActivity.this, getString(R.string.sos_confirm), true, new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean value) {
                        send();
                    }
                });
            }
        });
    }

    /** The others in the circles where the user is an accepted member, each once. */
    private List<String> members(NewGroup group) {
        List<String> ids = new ArrayList<>();
        boolean accepted = false;
        for (GroupMember member : group.getMembers()) {
            if (member.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                accepted = member.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT;
            } else if (member.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                ids.add(member.getUserId());
            }
        }
        return accepted ? ids : new ArrayList<>();
    }

    private void send() {
        showProgress(getString(R.string.sos_sending));
        baseDisposable.add(databaseRepository.getGroupsOf(mApp.mUser.getId())
                .filter(new Predicate<DocumentSnapshot>() {
                    @Override
                    public boolean test(DocumentSnapshot document) throws Exception {
                        // Group documents that do not exist are dropped so toObject is never asked
                        // to map a missing document.
                        return document.exists();
                    }
                })
                .concatMapIterable(new Function<DocumentSnapshot, Iterable<String>>() {
                    @Override
                    public Iterable<String> apply(DocumentSnapshot snapshot) throws Exception {
                        // Each group becomes its eligible ids in order; distinct then drops ids
                        // seen before, so someone in two circles is notified once.
                        return members(snapshot.toObject(NewGroup.class));
                    }
                })
                .distinct()
                .toList()
                .flatMapObservable(new Function<List<String>, ObservableSource<DocumentSnapshot>>() {
                    @Override
                    public ObservableSource<DocumentSnapshot> apply(List<String> uids) throws Exception {
                        // All ids are gathered by toList first, so the profiles come from a single
                        // request.
                        return databaseRepository.getUsersInfo(uids);
                    }
                })
                .filter(new Predicate<DocumentSnapshot>() {
                    @Override
                    public boolean test(DocumentSnapshot document) throws Exception {
                        // Ids without a user document are dropped, so the count shown later is of
                        // real profiles only.
                        return document.exists();
                    }
                })
                .map(new Function<DocumentSnapshot, User>() {
                    @Override
                    public User apply(DocumentSnapshot snapshot) throws Exception {
                        return snapshot.toObject(User.class);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> users) throws Exception {
                        // Progress is hidden before the notifications go out.
                        hideProgress();
                        for (User user : users) {
                            // The qualified call is needed: inside the anonymous Consumer a bare
                            // notify would resolve to Object.notify, which takes no argument.
                            SOSActivity.this.notify(user);
                        }
                        // Example: with three profiles found the toast uses sos_sent with 3; with
                        // none it says nobody was reached.
                        mApp.makeText(users.isEmpty() ? getString(R.string.sos_nobody) : getString(R.string.sos_sent, users.size()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        hideProgress();
                        // Any failure in the chain ends here and shows the exception's message.
                        mApp.makeText(e.getMessage());
                    }
                }));
    }

    private void notify(User user) {
        // The same camel-cased name goes into the message text and the sender name.
        String name = User.toCamelCase(mApp.mUser.getFullname());
        Notification notification = new Notification();
        // The map address is built from the latitude and longitude held on the current user
        // object, not from a new location fix.
        notification.setMessage(getString(R.string.sos_message, name,
                "https://maps.google.com/?q=" + mApp.mUser.getLatitude() + "," + mApp.mUser.getLongitude()));
        notification.setNotificationType(NOTIFICATION_SOS);
        notification.setTimestamp(System.currentTimeMillis());
        notification.setCreatedBy(mApp.mUser.getId());
        notification.setSenderName(name);
        notification.setSenderId(mApp.mUser.getId());
        notification.setReceiverName(User.toCamelCase(user.getFullname()));
        notification.setUser(user);
        // Each push is sent to the recipient's id and device type.
        mApp.sendNotification(user.getId(), notification, user.getDeviceType(), true);
    }
}
