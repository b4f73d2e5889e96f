// Stand-in for Google Play services location (not served here): reads a geofence transition from its Intent; see README, "Stand-ins".
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent
{
	static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_GEOFENCE_ERROR_CODE";
	static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION";
	static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_REQUEST_IDS";
	static final String EXTRA_LOCATION = "com.google.android.gms.location.EXTRA_GEOFENCE_LOCATION";

	private final int mErrorCode;
	private final int mTransition;
	private final List<Geofence> mGeofences;
	private final Location mLocation;

	private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location)
	{
		mErrorCode = errorCode;
		mTransition = transition;
		mGeofences = geofences;
		mLocation = location;
	}

	/** The event in the intent, or null for a null intent. */
	public static GeofencingEvent fromIntent(Intent intent)
	{
		if (intent == null)
		{
			return null;
		}
		List<Geofence> geofences = null;
		String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
		if (ids != null)
		{
			geofences = new ArrayList<>();
			for (String id : ids)
			{
				geofences.add(CircularGeofence.ofId(id));
			}
		}
		return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
				geofences, (Location) intent.getParcelableExtra(EXTRA_LOCATION));
	}

	static void putInto(Intent intent, int transition, List<String> requestIds, Location location)
	{
		intent.putExtra(EXTRA_TRANSITION, transition);
		intent.putExtra(EXTRA_REQUEST_IDS, requestIds.toArray(new String[0]));
		if (location != null)
		{
			intent.putExtra(EXTRA_LOCATION, location);
		}
	}

	public boolean hasError()
	{
		return mErrorCode != -1;
	}

	/** GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 if the intent holds none. */
	public int getGeofenceTransition()
	{
		return mTransition;
	}

	/** Fences that triggered, known by request id; null if the intent holds none. */
	public List<Geofence> getTriggeringGeofences()
	{
		return mGeofences;
	}

	public Location getTriggeringLocation()
	{
		return mLocation;
	}
}
