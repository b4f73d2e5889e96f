/*
 * Splits each geofencing event's triggering fences into two paths. The tracking fence, on exit
 * only, writes the triggering location through SpointApplication.writeLocation. Any other fence id
 * is a place key: notifyWatcher reads that place under the signed-in user, checks whether its
 * setter wants this transition, loads the setter's profile, and send pushes them a notification
 * through the application. The place path needs SpointApplication's mUser to be loaded, and
 * otherwise does nothing.
 */
package com.torleria.spointApp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Constants;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Receives the transitions of the fences SpointApplication registers: leaving the tracking fence
 * means the user moves; entering or leaving a place tells whoever asked to be told.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Request id that marks the tracking fence; every other id is looked up as a place key, so it
     * must equal the id the fence was registered with.
     */
    static final String TRACK_GEOFENCE = "TRACK_GEOFENCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An event that failed or names no fences is dropped whole.
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        // The event carries one transition, which applies to every fence in its list.
        int transition = event.getGeofenceTransition();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            if (TRACK_GEOFENCE.equals(geofence.getRequestId())) {
                // Entering the tracking fence does nothing; only leaving it counts as moving and
                // writes a fix.
                if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    SpointApplication.writeLocation(context, event.getTriggeringLocation());
                }
            } else {
                // Place fences are passed on for both entering and leaving; the place's own flags
                // decide later.
                notifyWatcher(context, geofence.getRequestId(), transition);
            }
        }
    }

    /** Tells the user who set the place's fence, if they asked for this transition. */
    private void notifyWatcher(Context context, String key, int transition) {
        SpointApplication app = SpointApplication.getInstance();
        User me = app.mUser;
        // Without a loaded profile there is no user id to read the place under or to send as, so
        // the transition is dropped.
        if (me == null) {
            return;
        }
        app.databaseRepository.getGeofenceLocation(me.getId(), key)
                .flatMap(new Function<DocumentSnapshot, ObservableSource<DocumentSnapshot>>() {
                    @Override
                    public ObservableSource<DocumentSnapshot> apply(DocumentSnapshot placeSnapshot) throws Exception {
                        LocationData place = placeSnapshot.toObject(LocationData.class);
                        // A place notifies only if it exists, has a setter, and has its enters
                        // flag set for an entry or its leaves flag set for any other transition.
                        boolean asked = place != null && place.getSetBy() != null
                                && (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? place.getEnters() : place.getLeaves());
                        if (!asked) {
                            // An empty result ends the chain, so nothing is sent and the
                            // subscriber only sees completion.
                            return Observable.<DocumentSnapshot>empty();
                        }
                        // Fills the message with the moving user's name and the place name before
                        // the watcher is fetched.
                        String message = context.getString(transition == Geofence.GEOFENCE_TRANSITION_ENTER
                                ? R.string.geofence_entered : R.string.geofence_left, me.getFullname(), place.getLocationName());
                        return app.databaseRepository.getUserInfo(place.getSetBy())
                                .doOnNext(new Consumer<DocumentSnapshot>() {
                                    @Override
                                    public void accept(DocumentSnapshot watcherSnapshot) throws Exception {
                                        // The notification is sent here, once for each watcher
                                        // document the lookup emits.
                                        send(app, me, watcherSnapshot.toObject(User.class), message);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DocumentSnapshot>() {
                    // Nothing is left to do per item, because doOnNext has already sent the
                    // notification.
                    @Override
                    public void accept(DocumentSnapshot snapshot) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure of either lookup is only printed.
                        throwable.printStackTrace();
                    }
                });
    }

    private void send(SpointApplication app, User me, User watcher, String message) {
        // A watcher document that maps to no User sends nothing.
        if (watcher == null) {
            return;
        }
        Notification notification = new Notification();
        notification.setUser(watcher);
        notification.setMessage(message);
        notification.setNotificationType(Constants.NOTIFICATION_GEOFENCE);
        // The sender is the user who moved, not the watcher.
        notification.setSenderId(me.getId());
        notification.setTimestamp(System.currentTimeMillis());
        app.sendNotification(watcher.getId(), notification, watcher.getDeviceType(), true);
    }
}
