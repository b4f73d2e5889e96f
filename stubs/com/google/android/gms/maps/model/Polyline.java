// Stand-in for the Google Maps SDK (not served here): a polyline kept on a GoogleMap (nothing is drawn); see README, "Stand-ins".
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline
{
	private final List<LatLng> mPoints;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options)
	{
		mPoints = new ArrayList<>(options.mPoints);
	}

	public List<LatLng> getPoints()
	{
		return new ArrayList<>(mPoints);
	}
}
