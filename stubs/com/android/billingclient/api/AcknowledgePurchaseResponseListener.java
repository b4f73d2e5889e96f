// Stand-in for Google Play billing (not served here): told the outcome of acknowledging a purchase; see README, "Stand-ins".
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
