package com.torleria.spointApp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by SpointApplication; keeps the app's location updates running.
 */
public class LocationUpdatesService extends Service {

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void requestLocationUpdates() {
    }

    public void removeLocationUpdates() {
    }

    public void startForegroundService() {
    }
}
