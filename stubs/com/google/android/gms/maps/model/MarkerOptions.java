// Stand-in for the Google Maps SDK (not served here): what a new marker looks like and where it stands; see README, "Stand-ins".
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	LatLng mPosition;
	String mTitle;
	String mSnippet;
	BitmapDescriptor mIcon;
	float mAnchorU = 0.5f;
	float mAnchorV = 1.0f;

	public MarkerOptions()
	{
	}

	public MarkerOptions position(LatLng latLng)
	{
		mPosition = latLng;
		return this;
	}

	public MarkerOptions title(String title)
	{
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		mIcon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v)
	{
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}
}
