/*
 * Writes the newest fix of each batch delivered to it, through the same
 * SpointApplication.writeLocation path the other location sources use.
 */
package com.torleria.spointApp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationResult;
import com.torleria.spointApp.SpointApplication;

/**
 * Receives the fixes of the location updates MainActivity requests with a PendingIntent.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    /**
     * Only broadcasts carrying exactly this action are handled; any other intent is ignored.
     */
    static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.locationupdatespendingintent.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a LocationResult are skipped; from a batch only the last location is
        // written and earlier ones are dropped.
        if (ACTION_PROCESS_UPDATES.equals(intent.getAction()) && LocationResult.hasResult(intent)) {
            SpointApplication.writeLocation(context, LocationResult.extractResult(intent).getLastLocation());
        }
    }
}
