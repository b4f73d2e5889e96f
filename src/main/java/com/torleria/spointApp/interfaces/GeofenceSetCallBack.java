package com.torleria.spointApp.interfaces;

/**
 * Geofence rows ask the screen to record a first free geofence or to offer premium.
 */
public interface GeofenceSetCallBack {
    void setGeofenceForOnce();

    void redirectToPremiumSubscription();
}
