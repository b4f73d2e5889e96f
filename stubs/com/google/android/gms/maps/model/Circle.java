// Stand-in for the Google Maps SDK (not served here): a circle kept on a GoogleMap (nothing is drawn); see README, "Stand-ins".
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle
{
	private final Collection<Circle> mOwner;
	private final LatLng mCenter;
	private double mRadius;

	/** Made by GoogleMap.addCircle; owner is the map's circle list, which remove() leaves. */
	public Circle(CircleOptions options, Collection<Circle> owner)
	{
		mOwner = owner;
		mCenter = options.mCenter;
		mRadius = options.mRadius;
	}

	public LatLng getCenter()
	{
		return mCenter;
	}

	/** In metres. */
	public double getRadius()
	{
		return mRadius;
	}

	public void setRadius(double radius)
	{
		mRadius = radius;
	}

	public void remove()
	{
		mOwner.remove(this);
	}
}
