// Stand-in for Google Play billing (not served here): the outcome of a billing call; see README, "Stand-ins".
package com.android.billingclient.api;

public final class BillingResult
{
	private final int mResponseCode;
	private final String mDebugMessage;

	BillingResult(int responseCode, String debugMessage)
	{
		mResponseCode = responseCode;
		mDebugMessage = debugMessage;
	}

	public int getResponseCode()
	{
		return mResponseCode;
	}

	@Override
	public String toString()
	{
		return "Response Code: " + mResponseCode + ", Debug Message: " + mDebugMessage;
	}
}
