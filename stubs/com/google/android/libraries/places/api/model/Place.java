// Stand-in for the Places SDK (a place service, not served here): a place; the search field makes one from a geocoded address; see README, "Stand-ins".
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place
{
	public abstract String getName();

	public abstract String getAddress();

	public abstract LatLng getLatLng();

	/** The place details a search asks for. */
	public enum Field
	{
		ADDRESS,
		ADDRESS_COMPONENTS,
		LAT_LNG,
		NAME
	}
}
