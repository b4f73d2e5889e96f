// Stand-in for Google Play billing (not served here): answers unpaid: no products, no purchases, and a purchase flow that ends without one; see README, "Stand-ins".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every answer comes on the main looper. Setup succeeds; product queries answer OK with an empty
 * list; launchBillingFlow returns ITEM_UNAVAILABLE and sends the same result, with no purchases,
 * to the PurchasesUpdatedListener; acknowledging an unknown token answers ITEM_NOT_OWNED.
 * <p>
 * Test hook (package-private, so only a test class in package com.android.billingclient.api can
 * use it): {@code BillingClient.reportPurchase(new Purchase(json, signature))} sends
 * onPurchasesUpdated(OK, [purchase]) to the listener of every client that is connected
 * (startConnection called in the running application, endConnection not yet), and acknowledgePurchase then answers OK for
 * that purchase's token. The JSON fields Purchase reads are listed there.
 */
public class BillingClient
{
	private static final List<BillingClient> sConnected = new ArrayList<>();
	private static final Set<String> sReportedTokens = new HashSet<>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Context mApplication;
	private final PurchasesUpdatedListener mListener;

	private BillingClient(Context application, PurchasesUpdatedListener listener)
	{
		mApplication = application;
		mListener = listener;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder(context.getApplicationContext());
	}

	public void startConnection(BillingClientStateListener listener)
	{
		synchronized (sConnected)
		{
			// Connections end with their process: a new application (as in each Robolectric test) starts without them.
			sConnected.removeIf(client -> client.mApplication != mApplication);
			sConnected.add(this);
		}
		mMainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
	}

	public void endConnection()
	{
		synchronized (sConnected)
		{
			sConnected.remove(this);
		}
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
	{
		mMainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>()));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "No products are sold here");
		mMainHandler.post(() -> mListener.onPurchasesUpdated(result, null));
		return result;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
	{
		boolean known;
		synchronized (sReportedTokens)
		{
			known = sReportedTokens.contains(params.getPurchaseToken());
		}
		BillingResult result = known ? new BillingResult(BillingResponseCode.OK, "")
				: new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
		mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
	}

	/** Test hook, see the class comment. */
	static void reportPurchase(Purchase purchase)
	{
		synchronized (sReportedTokens)
		{
			sReportedTokens.add(purchase.getPurchaseToken());
		}
		List<BillingClient> clients;
		synchronized (sConnected)
		{
			clients = new ArrayList<>(sConnected);
		}
		BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
		for (BillingClient client : clients)
		{
			client.mMainHandler.post(() -> client.mListener.onPurchasesUpdated(ok, Collections.singletonList(purchase)));
		}
	}

	public static final class Builder
	{
		private final Context mApplication;
		private PurchasesUpdatedListener mListener;

		private Builder(Context application)
		{
			mApplication = application;
		}

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(mApplication, mListener);
		}
	}

	public @interface SkuType
	{
		String SUBS = "subs";
	}

	public @interface BillingResponseCode
	{
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
		int ITEM_NOT_OWNED = 8;
	}
}
