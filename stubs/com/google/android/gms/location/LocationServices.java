// Stand-in for Google Play services location (not served here): entry point to the fused and geofencing clients; see README, "Stand-ins".
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices
{
	private LocationServices()
	{
	}

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context)
	{
		return new FusedLocationProviderClient(context);
	}

	public static GeofencingClient getGeofencingClient(Context context)
	{
		return new GeofencingClient(context);
	}
}
