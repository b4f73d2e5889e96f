// Stand-in for the Google Maps SDK (a renderer, not served here): keeps markers, circles, polylines, the camera and listeners, draws nothing; see README, "Stand-ins".
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One per map fragment; reach it in a test with the fragment's getMapAsync. Camera moves take
 * effect at once; the camera move and idle listeners then run once on the main looper. Test
 * hooks: getMapStyle, getMarkers, getCircles, getPolylines, clickMarker, clickInfoWindow, clickMap.
 */
public final class GoogleMap
{
	private static final float MIN_ZOOM = 2.0f;
	private static final float MAX_ZOOM = 21.0f;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<>();
	private final List<Circle> mCircles = new ArrayList<>();
	private final List<Polyline> mPolylines = new ArrayList<>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private boolean mCameraEventPending;
	private boolean mMyLocationEnabled;
	private MapStyleOptions mStyle;
	private View mView;

	private OnMapClickListener mOnMapClickListener;
	private OnCameraMoveListener mOnCameraMoveListener;
	private OnCameraIdleListener mOnCameraIdleListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	GoogleMap()
	{
	}

	/** The view whose size the map has (for newLatLngBounds); without one the screen size is used. */
	void setView(View view)
	{
		mView = view;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options)
	{
		Circle circle = new Circle(options, mCircles);
		mCircles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options)
	{
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		return polyline;
	}

	/** Removes every marker, circle and polyline. */
	public void clear()
	{
		mMarkers.clear();
		mCircles.clear();
		mPolylines.clear();
	}

	public void moveCamera(CameraUpdate update)
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int width = mView != null && mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
		int height = mView != null && mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
		CameraPosition next = update.mMove.apply(mCamera, width, height, metrics.density);
		float zoom = next.zoom >= MIN_ZOOM ? Math.min(next.zoom, MAX_ZOOM) : MIN_ZOOM;
		mCamera = CameraPosition.fromLatLngZoom(next.target, zoom);
		if (!mCameraEventPending)
		{
			mCameraEventPending = true;
			mMainHandler.post(() ->
			{
				mCameraEventPending = false;
				if (mOnCameraMoveListener != null)
				{
					mOnCameraMoveListener.onCameraMove();
				}
				if (mOnCameraIdleListener != null)
				{
					mOnCameraIdleListener.onCameraIdle();
				}
			});
		}
	}

	/** Like moveCamera: the camera reaches its end position at once. */
	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	public CameraPosition getCameraPosition()
	{
		return mCamera;
	}

	/** False when the style is not a JSON array of style rules; null clears the style. */
	public boolean setMapStyle(MapStyleOptions style)
	{
		if (style == null)
		{
			mStyle = null;
			return true;
		}
		try
		{
			new JSONArray(style.getJson());
			mStyle = style;
			return true;
		}
		catch (JSONException e)
		{
			return false;
		}
	}

	public UiSettings getUiSettings()
	{
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		mMyLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mOnMapClickListener = listener;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener)
	{
		mOnCameraMoveListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener)
	{
		mOnCameraIdleListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		mOnInfoWindowClickListener = listener;
	}

	/** Test hook: the style the map draws with now; null for the default style. */
	public MapStyleOptions getMapStyle()
	{
		return mStyle;
	}

	/** Test hook: the markers on the map now. */
	public List<Marker> getMarkers()
	{
		return new ArrayList<>(mMarkers);
	}

	/** Test hook: the circles on the map now. */
	public List<Circle> getCircles()
	{
		return new ArrayList<>(mCircles);
	}

	/** Test hook: the polylines on the map now. */
	public List<Polyline> getPolylines()
	{
		return new ArrayList<>(mPolylines);
	}

	/** Test hook: a tap on marker; unless the listener consumes it, the camera centres on it. */
	public void clickMarker(Marker marker)
	{
		if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker))
		{
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	/** Test hook: a tap on marker's info window. */
	public void clickInfoWindow(Marker marker)
	{
		if (mOnInfoWindowClickListener != null)
		{
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** Test hook: a tap on the map (not on a marker) at point. */
	public void clickMap(LatLng point)
	{
		if (mOnMapClickListener != null)
		{
			mOnMapClickListener.onMapClick(point);
		}
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	public interface OnCameraMoveListener
	{
		void onCameraMove();
	}

	public interface OnCameraIdleListener
	{
		void onCameraIdle();
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface SnapshotReadyCallback
	{
		void onSnapshotReady(Bitmap snapshot);
	}
}
