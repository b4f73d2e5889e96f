// Stand-in for the Google Maps SDK (not served here): a marker kept on a GoogleMap (nothing is drawn); see README, "Stand-ins".
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker
{
	private final Collection<Marker> mOwner;
	private LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private BitmapDescriptor mIcon;

	/** Made by GoogleMap.addMarker; owner is the map's marker list, which remove() leaves. */
	public Marker(MarkerOptions options, Collection<Marker> owner)
	{
		mOwner = owner;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public void setPosition(LatLng latLng)
	{
		mPosition = latLng;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}

	public void setIcon(BitmapDescriptor icon)
	{
		mIcon = icon;
	}

	public void remove()
	{
		mOwner.remove(this);
	}

	@Override
	public String toString()
	{
		return "Marker{position=" + mPosition + ", title=" + mTitle + "}";
	}
}
