// Stand-in for maps-utils clustering (not served here): groups items that lie within 100 dp of each other at the camera's zoom and has its renderer put them on the map; see README, "Stand-ins".
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * cluster() renders at once on the calling thread. Registered as the map's camera idle, marker
 * click and info window click listener, it re-clusters when the zoom has changed and passes taps on
 * its markers to the item or cluster listeners.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
	private static final double MAX_DISTANCE_DP = 100.0;

	private final GoogleMap mMap;
	private final List<T> mItems = new ArrayList<>();
	private ClusterRenderer<T> mRenderer;
	private float mClusteredZoom = Float.NaN;
	private OnClusterClickListener<T> mOnClusterClickListener;
	private OnClusterInfoWindowClickListener<T> mOnClusterInfoWindowClickListener;
	private OnClusterItemClickListener<T> mOnClusterItemClickListener;
	private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

	public ClusterManager(Context context, GoogleMap map)
	{
		mMap = map;
		mRenderer = new DefaultClusterRenderer<>(context, map, this);
	}

	/** The old renderer's markers leave the map. */
	public void setRenderer(ClusterRenderer<T> renderer)
	{
		mRenderer.onRemove();
		mRenderer = renderer;
	}

	public void addItem(T item)
	{
		mItems.add(item);
	}

	public void addItems(Collection<T> items)
	{
		mItems.addAll(items);
	}

	public void clearItems()
	{
		mItems.clear();
	}

	/** Groups the items at the camera's current zoom and renders the groups. */
	public void cluster()
	{
		mClusteredZoom = mMap.getCameraPosition().zoom;
		double span = MAX_DISTANCE_DP / Math.pow(2, (int) mClusteredZoom) / 256.0;
		Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
		List<T> left = new ArrayList<>(mItems);
		while (!left.isEmpty())
		{
			T candidate = left.get(0);
			double[] centre = project(candidate.getPosition());
			StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
			for (Iterator<T> it = left.iterator(); it.hasNext(); )
			{
				T item = it.next();
				double[] point = project(item.getPosition());
				if (Math.abs(point[0] - centre[0]) <= span / 2 && Math.abs(point[1] - centre[1]) <= span / 2)
				{
					cluster.mItems.add(item);
					it.remove();
				}
			}
			clusters.add(cluster);
		}
		mRenderer.onClustersChanged(clusters);
	}

	/** Web Mercator world coordinates, 0..1 on both axes. */
	private static double[] project(LatLng latLng)
	{
		double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude))));
		double y = 0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5;
		return new double[] {latLng.longitude / 360.0 + 0.5, y};
	}

	@Override
	public void onCameraIdle()
	{
		if (mMap.getCameraPosition().zoom != mClusteredZoom)
		{
			cluster();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		T item = mRenderer.getClusterItem(marker);
		if (item != null)
		{
			return mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
		}
		Cluster<T> cluster = mRenderer.getCluster(marker);
		return cluster != null && mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		T item = mRenderer.getClusterItem(marker);
		if (item != null && mOnClusterItemInfoWindowClickListener != null)
		{
			mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
		}
		Cluster<T> cluster = mRenderer.getCluster(marker);
		if (cluster != null && mOnClusterInfoWindowClickListener != null)
		{
			mOnClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
		}
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener)
	{
		mOnClusterClickListener = listener;
	}

	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener)
	{
		mOnClusterInfoWindowClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener)
	{
		mOnClusterItemClickListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener)
	{
		mOnClusterItemInfoWindowClickListener = listener;
	}

	public interface OnClusterClickListener<T extends ClusterItem>
	{
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem>
	{
		void onClusterInfoWindowClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem>
	{
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem>
	{
		void onClusterItemInfoWindowClick(T item);
	}

	/** A group centred on the item it was started from. */
	private static final class StaticCluster<T extends ClusterItem> implements Cluster<T>
	{
		private final LatLng mCentre;
		final List<T> mItems = new ArrayList<>();

		StaticCluster(LatLng centre)
		{
			mCentre = centre;
		}

		@Override
		public LatLng getPosition()
		{
			return mCentre;
		}

		@Override
		public Collection<T> getItems()
		{
			return mItems;
		}

		@Override
		public int getSize()
		{
			return mItems.size();
		}
	}
}
