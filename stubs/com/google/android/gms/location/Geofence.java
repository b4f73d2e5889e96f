// Stand-in for Google Play services location (not served here): a circular region watched for enter and exit; see README, "Stand-ins".
package com.google.android.gms.location;

public interface Geofence
{
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	int GEOFENCE_TRANSITION_DWELL = 4;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	final class Builder
	{
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private boolean mRegionSet;
		private long mExpirationDuration = NEVER_EXPIRE;
		private int mTransitionTypes;

		public Builder setRequestId(String requestId)
		{
			mRequestId = requestId;
			return this;
		}

		/** Centre in degrees, radius in metres. */
		public Builder setCircularRegion(double latitude, double longitude, float radius)
		{
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radius;
			mRegionSet = true;
			return this;
		}

		/** Milliseconds from adding until the fence is dropped, or NEVER_EXPIRE. */
		public Builder setExpirationDuration(long durationMillis)
		{
			mExpirationDuration = durationMillis < 0 ? NEVER_EXPIRE : durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes)
		{
			mTransitionTypes = transitionTypes;
			return this;
		}

		public Geofence build()
		{
			if (mRequestId == null)
			{
				throw new IllegalArgumentException("Request ID not set.");
			}
			if (mTransitionTypes == 0)
			{
				throw new IllegalArgumentException("Transition types not set.");
			}
			if (!mRegionSet || !(mRadius > 0))
			{
				throw new IllegalArgumentException("Circular region not set, or radius not above 0.");
			}
			return new CircularGeofence(mRequestId, mLatitude, mLongitude, mRadius, mExpirationDuration,
					mTransitionTypes);
		}
	}
}
