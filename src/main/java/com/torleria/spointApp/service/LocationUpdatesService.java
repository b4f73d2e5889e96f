/*
 * Gives a bound caller the service object itself through LocalBinder, and the caller drives it by
 * direct calls. startForegroundService posts an ongoing low-importance notification and puts the
 * service in the foreground. requestLocationUpdates starts high-accuracy fused updates delivered
 * to mLocationCallback and records in LocationUtil that updates are on. removeLocationUpdates
 * stops them, clears that flag and leaves the foreground. Both rely on the client that onCreate
 * builds.
 */
package com.torleria.spointApp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.utils.LocationUtil;

/**
 * Bound by SpointApplication; while the user moves it takes fixes from the fused location
 * provider and hands each to SpointApplication.writeLocation, in the foreground.
 */
public class LocationUpdatesService extends Service {

    private static final String CHANNEL_ID = "location_updates";
    /**
     * The same id is used for every startForeground call, so one notification is reused, and
     * stopForeground(true) removes it.
     */
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * In milliseconds: 10000 ms asks for a fix every 10 s, and the fastest interval is half of
     * that, 5 s.
     */
    private static final long UPDATE_INTERVAL = 10000;

    private final IBinder mBinder = new LocalBinder();
    private FusedLocationProviderClient mFusedLocationClient;

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the newest location of each result is written.
            SpointApplication.writeLocation(LocationUpdatesService.this, locationResult.getLastLocation());
        }
    };

    /**
     * Works only inside the same process: getService returns the live service rather than a remote
     * proxy.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance; requestLocationUpdates and removeLocationUpdates both
        // use it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void requestLocationUpdates() {
        LocationRequest request = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(UPDATE_INTERVAL / 2)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            // Callbacks arrive on the main looper; without location permission this throws
            // SecurityException and no updates start.
            mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.getMainLooper());
            // The flag is set only when the request was accepted without throwing.
            LocationUtil.setRequestingLocationUpdates(this, true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void removeLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        LocationUtil.setRequestingLocationUpdates(this, false);
        // Passing true also removes the ongoing notification; the service itself keeps running
        // while bound.
        stopForeground(true);
    }

    public void startForegroundService() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.location_updates_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.location_updates_text))
                .setSmallIcon(R.drawable.ic_location_notification)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }
}
