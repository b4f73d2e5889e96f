// Stand-in for Google Play billing (not served here): what a purchase flow would buy and for which account; see README, "Stand-ins".
package com.android.billingclient.api;

public final class BillingFlowParams
{
	private final SkuDetails mSkuDetails;
	private final String mObfuscatedAccountId;

	private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId)
	{
		mSkuDetails = skuDetails;
		mObfuscatedAccountId = obfuscatedAccountId;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private SkuDetails mSkuDetails;
		private String mObfuscatedAccountId;

		private Builder()
		{
		}

		public Builder setSkuDetails(SkuDetails skuDetails)
		{
			mSkuDetails = skuDetails;
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId)
		{
			mObfuscatedAccountId = obfuscatedAccountId;
			return this;
		}

		public BillingFlowParams build()
		{
			return new BillingFlowParams(mSkuDetails, mObfuscatedAccountId);
		}
	}
}
