// Stand-in for Google Play billing (not served here): which purchase to acknowledge; see README, "Stand-ins".
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
	private final String mPurchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken)
	{
		mPurchaseToken = purchaseToken;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}

	public static final class Builder
	{
		private String mPurchaseToken;

		private Builder()
		{
		}

		public Builder setPurchaseToken(String purchaseToken)
		{
			mPurchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build()
		{
			return new AcknowledgePurchaseParams(mPurchaseToken);
		}
	}
}
