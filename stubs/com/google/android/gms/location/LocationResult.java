// Stand-in for Google Play services location (not served here): the fixes of one location update; see README, "Stand-ins".
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult
{
	/** Intent extra (an ArrayList of Location) that carries a result to a PendingIntent. */
	static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

	private final List<Location> mLocations;

	private LocationResult(List<Location> locations)
	{
		mLocations = Collections.unmodifiableList(new ArrayList<>(locations));
	}

	public static LocationResult create(List<Location> locations)
	{
		return new LocationResult(locations == null ? Collections.<Location>emptyList() : locations);
	}

	public static boolean hasResult(Intent intent)
	{
		return intent != null && intent.hasExtra(EXTRA_LOCATIONS);
	}

	/** The result in the intent, or null if it holds none. */
	public static LocationResult extractResult(Intent intent)
	{
		if (!hasResult(intent))
		{
			return null;
		}
		ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
		return create(locations);
	}

	/** The newest fix, or null if there is none. */
	public Location getLastLocation()
	{
		return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
	}

	void putInto(Intent intent)
	{
		intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, new ArrayList<>(mLocations));
	}

	@Override
	public String toString()
	{
		return "LocationResult" + mLocations;
	}
}
