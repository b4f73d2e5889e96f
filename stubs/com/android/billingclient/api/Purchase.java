// Stand-in for Google Play billing (not served here): a purchase; only a test can make one, see BillingClient; see README, "Stand-ins".
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read from Play's purchase JSON: orderId, packageName, productId, purchaseTime,
 * purchaseState (4 = pending, anything else = purchased), purchaseToken, developerPayload,
 * acknowledged (true when missing).
 */
public class Purchase
{
	private final JSONObject mJson;
	private final String mSignature;

	/** Package-private: the app cannot make purchases; a test in this package can. */
	Purchase(String originalJson, String signature) throws JSONException
	{
		mJson = new JSONObject(originalJson);
		mSignature = signature;
	}

	public String getOrderId()
	{
		return mJson.optString("orderId");
	}

	public String getPackageName()
	{
		return mJson.optString("packageName");
	}

	public String getSku()
	{
		return mJson.optString("productId");
	}

	public long getPurchaseTime()
	{
		return mJson.optLong("purchaseTime");
	}

	public int getPurchaseState()
	{
		return mJson.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	public String getPurchaseToken()
	{
		return mJson.optString("purchaseToken");
	}

	public String getDeveloperPayload()
	{
		return mJson.optString("developerPayload");
	}

	public boolean isAcknowledged()
	{
		return mJson.optBoolean("acknowledged", true);
	}

	public String getSignature()
	{
		return mSignature;
	}

	public @interface PurchaseState
	{
		int PURCHASED = 1;
		int PENDING = 2;
	}
}
