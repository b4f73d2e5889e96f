// Stand-in for Google Play billing (not served here): told the outcome of a purchase flow; see README, "Stand-ins".
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
