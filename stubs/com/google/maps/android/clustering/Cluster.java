// Stand-in for maps-utils clustering (not served here): a group of nearby items; see README, "Stand-ins".
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem>
{
	LatLng getPosition();

	Collection<T> getItems();

	int getSize();
}
