// Stand-in for the Google Maps SDK (not served here): makes camera moves (to a point, a zoom, or a rectangle fitted to the map); see README, "Stand-ins".
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	/** Keeps the zoom. */
	public static CameraUpdate newLatLng(LatLng latLng)
	{
		return new CameraUpdate((current, w, h, density) -> CameraPosition.fromLatLngZoom(latLng, current.zoom));
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate((current, w, h, density) -> CameraPosition.fromLatLngZoom(latLng, zoom));
	}

	public static CameraUpdate zoomTo(float zoom)
	{
		return new CameraUpdate((current, w, h, density) -> CameraPosition.fromLatLngZoom(current.target, zoom));
	}

	/**
	 * Centres on the bounds at the greatest zoom that shows them whole within the map less padding
	 * pixels on each side (Web Mercator, 256 dp world at zoom 0).
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate((current, w, h, density) ->
		{
			double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
			if (lngSpan < 0)
			{
				lngSpan += 360.0;
			}
			double lngFraction = lngSpan / 360.0;
			double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
			double tile = 256.0 * density;
			double zoomX = log2((w - 2.0 * padding) / tile / lngFraction);
			double zoomY = log2((h - 2.0 * padding) / tile / latFraction);
			return CameraPosition.fromLatLngZoom(bounds.getCenter(), (float) Math.min(zoomX, zoomY));
		});
	}

	private static double mercatorY(double latitude)
	{
		double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
		return 0.5 * Math.log((1 + sin) / (1 - sin));
	}

	private static double log2(double x)
	{
		return Math.log(x) / Math.log(2);
	}
}
