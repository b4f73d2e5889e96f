// Stand-in for Google Play services location (not served here): keeps geofences and sends their transitions; see README, "Stand-ins".
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeofencingClient
{
	private final LocationHost mHost;

	GeofencingClient(Context context)
	{
		mHost = LocationHost.of(context);
	}

	/** Adds (or by request id replaces) the fences; transitions are sent through pendingIntent. */
	public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent)
	{
		try
		{
			mHost.addFences(request, pendingIntent);
			return Tasks.forResult(null);
		}
		catch (SecurityException e)
		{
			return Tasks.forException(e);
		}
	}

	/** Removes every fence that was added with pendingIntent. */
	public Task<Void> removeGeofences(PendingIntent pendingIntent)
	{
		mHost.removeFences(pendingIntent);
		return Tasks.forResult(null);
	}
}
