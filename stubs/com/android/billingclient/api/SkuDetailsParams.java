// Stand-in for Google Play billing (not served here): which products a query asks for; see README, "Stand-ins".
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams
{
	private final List<String> mSkus;
	private final String mSkuType;

	private SkuDetailsParams(List<String> skus, String skuType)
	{
		mSkus = skus;
		mSkuType = skuType;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private List<String> mSkus = new ArrayList<>();
		private String mSkuType;

		private Builder()
		{
		}

		public Builder setSkusList(List<String> skus)
		{
			mSkus = new ArrayList<>(skus);
			return this;
		}

		public Builder setType(String skuType)
		{
			mSkuType = skuType;
			return this;
		}

		public SkuDetailsParams build()
		{
			return new SkuDetailsParams(mSkus, mSkuType);
		}
	}
}
