// Stand-in for Google Play services location (not served here): receiver of fused location updates; see README, "Stand-ins".
package com.google.android.gms.location;

public abstract class LocationCallback
{
	/** Called on the looper given to requestLocationUpdates, once per fix. */
	public void onLocationResult(LocationResult result)
	{
	}
}
