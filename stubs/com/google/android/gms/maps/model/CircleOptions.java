// Stand-in for the Google Maps SDK (not served here): what a new circle looks like (centre, radius in metres, colours); see README, "Stand-ins".
package com.google.android.gms.maps.model;

public final class CircleOptions
{
	LatLng mCenter;
	double mRadius;
	float mStrokeWidth = 10.0f;
	int mStrokeColor = 0xff000000;
	int mFillColor;

	public CircleOptions()
	{
	}

	public CircleOptions center(LatLng center)
	{
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius)
	{
		mRadius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width)
	{
		mStrokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color)
	{
		mStrokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color)
	{
		mFillColor = color;
		return this;
	}
}
