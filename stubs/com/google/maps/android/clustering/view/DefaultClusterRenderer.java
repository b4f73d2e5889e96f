// Stand-in for maps-utils clustering (not served here): renders each cluster as one marker or its items as single markers, through the overridable hooks; see README, "Stand-ins".
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Renders at once (no animation); a cluster of more than four items becomes one marker by default. */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T>
{
	private static final int MIN_CLUSTER_SIZE = 4;

	private final GoogleMap mMap;
	private final Map<Marker, T> mItemMarkers = new LinkedHashMap<>();
	private final Map<Marker, Cluster<T>> mClusterMarkers = new LinkedHashMap<>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager)
	{
		mMap = map;
	}

	@Override
	public void onClustersChanged(Set<? extends Cluster<T>> clusters)
	{
		onRemove();
		for (Cluster<T> cluster : clusters)
		{
			if (shouldRenderAsCluster(cluster))
			{
				MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, options);
				Marker marker = mMap.addMarker(options);
				mClusterMarkers.put(marker, cluster);
				onClusterRendered(cluster, marker);
			}
			else
			{
				for (T item : cluster.getItems())
				{
					MarkerOptions options = new MarkerOptions().position(item.getPosition())
							.title(item.getTitle()).snippet(item.getSnippet());
					onBeforeClusterItemRendered(item, options);
					Marker marker = mMap.addMarker(options);
					mItemMarkers.put(marker, item);
					onClusterItemRendered(item, marker);
				}
			}
		}
	}

	@Override
	public void onRemove()
	{
		for (Marker marker : mItemMarkers.keySet())
		{
			marker.remove();
		}
		for (Marker marker : mClusterMarkers.keySet())
		{
			marker.remove();
		}
		mItemMarkers.clear();
		mClusterMarkers.clear();
	}

	@Override
	public T getClusterItem(Marker marker)
	{
		return mItemMarkers.get(marker);
	}

	@Override
	public Cluster<T> getCluster(Marker marker)
	{
		return mClusterMarkers.get(marker);
	}

	protected boolean shouldRenderAsCluster(Cluster<T> cluster)
	{
		return cluster.getSize() > MIN_CLUSTER_SIZE;
	}

	/** Called before an item's marker is added; options already hold its position, title and snippet. */
	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions)
	{
	}

	/** Called before a cluster's marker is added; options already hold its position. */
	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions)
	{
	}

	protected void onClusterItemRendered(T clusterItem, Marker marker)
	{
	}

	protected void onClusterRendered(Cluster<T> cluster, Marker marker)
	{
	}
}
