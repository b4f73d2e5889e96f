// Stand-in for Google Play services location (not served here): the Geofence that Geofence.Builder builds; see README, "Stand-ins".
package com.google.android.gms.location;

import android.location.Location;

final class CircularGeofence implements Geofence
{
	final String requestId;
	final double latitude;
	final double longitude;
	final float radius;
	final long expirationDuration;
	final int transitionTypes;

	CircularGeofence(String requestId, double latitude, double longitude, float radius, long expirationDuration,
			int transitionTypes)
	{
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
		this.transitionTypes = transitionTypes;
	}

	/** A fence known only by its request id, as read back from a geofencing event. */
	static CircularGeofence ofId(String requestId)
	{
		return new CircularGeofence(requestId, Double.NaN, Double.NaN, 0f, NEVER_EXPIRE, 0);
	}

	@Override
	public String getRequestId()
	{
		return requestId;
	}

	boolean contains(Location fix)
	{
		float[] distance = new float[1];
		Location.distanceBetween(latitude, longitude, fix.getLatitude(), fix.getLongitude(), distance);
		return distance[0] <= radius;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CircularGeofence && requestId.equals(((CircularGeofence) o).requestId);
	}

	@Override
	public int hashCode()
	{
		return requestId.hashCode();
	}

	@Override
	public String toString()
	{
		return "Geofence[" + requestId + " (" + latitude + "," + longitude + ") r=" + radius + " m, transitions "
				+ transitionTypes + ", expires " + expirationDuration + "]";
	}
}
