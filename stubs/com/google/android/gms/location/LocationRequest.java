// Stand-in for Google Play services location (not served here): the wished rate and accuracy of location updates; see README, "Stand-ins".
package com.google.android.gms.location;

public final class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long mInterval = 60L * 60 * 1000;
	private long mFastestInterval = 10L * 60 * 1000;
	private long mMaxWaitTime;
	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

	public LocationRequest()
	{
	}

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	/**
	 * A negative interval is kept here; Play services throws IllegalArgumentException.
	 */
	public LocationRequest setInterval(long millis)
	{
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis)
	{
		mFastestInterval = millis;
		return this;
	}

	public LocationRequest setMaxWaitTime(long millis)
	{
		mMaxWaitTime = millis;
		return this;
	}

	/**
	 * Unknown priorities are kept here; Play services throws.
	 */
	public LocationRequest setPriority(int priority)
	{
		mPriority = priority;
		return this;
	}

	long getInterval()
	{
		return mInterval;
	}

	@Override
	public String toString()
	{
		return "LocationRequest[priority " + mPriority + ", interval " + mInterval + " ms, fastest " + mFastestInterval
				+ " ms, max wait " + mMaxWaitTime + " ms]";
	}
}
