// Stand-in for maps-utils clustering (not served here): an item the cluster manager places on the map; see README, "Stand-ins".
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem
{
	LatLng getPosition();

	String getTitle();

	String getSnippet();
}
