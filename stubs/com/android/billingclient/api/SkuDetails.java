// Stand-in for Google Play billing (not served here): a product for sale; the stand-in serves none; see README, "Stand-ins".
package com.android.billingclient.api;

public final class SkuDetails
{
	private SkuDetails()
	{
	}
}
