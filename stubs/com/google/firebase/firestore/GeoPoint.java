// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

/**
 * Stores any coordinates; Firestore's constructor rejects latitude beyond ±90 or longitude beyond
 * ±180.
 */
public class GeoPoint
{
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof GeoPoint && ((GeoPoint) o).latitude == latitude && ((GeoPoint) o).longitude == longitude;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
	}

	@Override
	public String toString()
	{
		return "GeoPoint { latitude=" + latitude + ", longitude=" + longitude + " }";
	}
}
