// Stand-in for Google Play billing (not served here): told whether the connection to billing is up; see README, "Stand-ins".
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
