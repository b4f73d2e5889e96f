package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.LocationData;

/**
 * Actions on the saved, geofence and preset place lists.
 */
public interface SetLocationsCallBack {
    void loadData();

    void addLocation();

    void addPresetLocation(String name);

    void removePreset(int position);

    void editLocations(LocationData location);

    void editGeoFenceEnterExit(LocationData location);
}
