package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.LocationData;

/**
 * A saved place of a profile was picked.
 */
public interface ProfileLocationListCallBack {
    void showSetLocation(LocationData location);
}
