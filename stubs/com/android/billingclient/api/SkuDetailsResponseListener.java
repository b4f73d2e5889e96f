// Stand-in for Google Play billing (not served here): told the products a query found; see README, "Stand-ins".
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener
{
	void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
