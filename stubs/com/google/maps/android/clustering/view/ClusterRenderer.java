// Stand-in for maps-utils clustering (not served here): puts clusters on the map as markers and says which marker shows what; see README, "Stand-ins".
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem>
{
	/** Replaces the markers this renderer put on the map with markers for clusters. */
	void onClustersChanged(Set<? extends Cluster<T>> clusters);

	/** Takes this renderer's markers off the map. */
	void onRemove();

	/** The item marker shows, or null when it is not one of this renderer's item markers. */
	T getClusterItem(Marker marker);

	/** The cluster marker shows, or null when it is not one of this renderer's cluster markers. */
	Cluster<T> getCluster(Marker marker);
}
