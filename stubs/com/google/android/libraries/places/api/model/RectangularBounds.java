// Stand-in for the Places SDK (a place service, not served here): the rectangle searches are biased towards; see README, "Stand-ins".
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds
{
	private final LatLng mSouthwest;
	private final LatLng mNortheast;

	private RectangularBounds(LatLng southwest, LatLng northeast)
	{
		mSouthwest = southwest;
		mNortheast = northeast;
	}

	public static RectangularBounds newInstance(LatLng southwest, LatLng northeast)
	{
		return new RectangularBounds(southwest, northeast);
	}
}
