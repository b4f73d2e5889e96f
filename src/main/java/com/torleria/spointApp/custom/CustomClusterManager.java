package com.torleria.spointApp.custom;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/**
 * The home map's cluster manager for the circle's users.
 */
public class CustomClusterManager<T extends ClusterItem> extends ClusterManager<T> {

    public CustomClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }
}
