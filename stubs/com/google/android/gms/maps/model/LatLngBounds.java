// Stand-in for the Google Maps SDK (not served here): a latitude/longitude rectangle, built from the points it must include; see README, "Stand-ins".
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast)
	{
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	/** The middle of the rectangle; a rectangle across the 180th meridian is handled. */
	public LatLng getCenter()
	{
		double lat = (southwest.latitude + northeast.latitude) / 2.0;
		double west = southwest.longitude;
		double east = northeast.longitude;
		double lng = west <= east ? (west + east) / 2.0 : (west + east + 360.0) / 2.0;
		return new LatLng(lat, lng);
	}

	@Override
	public String toString()
	{
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder
	{
		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.NaN;
		private double mEast = Double.NaN;

		public Builder()
		{
		}

		/** Widens the rectangle to take in point, eastward or westward, whichever is narrower. */
		public Builder include(LatLng point)
		{
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(mWest))
			{
				mWest = lng;
				mEast = lng;
			}
			else if (!containsLongitude(lng))
			{
				if ((mWest - lng + 360.0) % 360.0 < (lng - mEast + 360.0) % 360.0)
				{
					mWest = lng;
				}
				else
				{
					mEast = lng;
				}
			}
			return this;
		}

		private boolean containsLongitude(double lng)
		{
			return mWest <= mEast ? mWest <= lng && lng <= mEast : mWest <= lng || lng <= mEast;
		}

		/** Throws IllegalStateException when no point was included. */
		public LatLngBounds build()
		{
			if (Double.isNaN(mWest))
			{
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
