// Stand-in for Google Play services location (not served here): location updates handed on from android.location.LocationManager; see README, "Stand-ins".
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient
{
	private final LocationHost mHost;

	FusedLocationProviderClient(Context context)
	{
		mHost = LocationHost.of(context);
	}

	/** The newest last known fix of the LocationManager's providers, or null. */
	public Task<Location> getLastLocation()
	{
		try
		{
			return Tasks.forResult(mHost.lastKnown());
		}
		catch (SecurityException e)
		{
			return Tasks.forException(e);
		}
	}

	/** Each fix goes to callback.onLocationResult on looper (null: the calling thread's looper). */
	public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper)
	{
		if (looper == null)
		{
			looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		}
		mHost.addUpdates(request, callback, looper, null);
		return Tasks.forResult(null);
	}

	/** Each fix is sent through pendingIntent; LocationResult.extractResult reads it back. */
	public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent)
	{
		mHost.addUpdates(request, null, null, pendingIntent);
		return Tasks.forResult(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback)
	{
		mHost.removeUpdates(callback, null);
		return Tasks.forResult(null);
	}

	public Task<Void> removeLocationUpdates(PendingIntent pendingIntent)
	{
		mHost.removeUpdates(null, pendingIntent);
		return Tasks.forResult(null);
	}
}
