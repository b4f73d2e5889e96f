package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The test side of the billing stand-in: a purchase paid in Google Play, which only a test may report. */
public final class PaidInPlay {

    private PaidInPlay() {
    }

    /** Reports a new, not yet acknowledged purchase of sku to every connected billing client. */
    public static void report(String sku, String token) throws JSONException {
        BillingClient.reportPurchase(new Purchase(new JSONObject()
                .put("orderId", "GPA.0001").put("packageName", "com.torleria.spointApp").put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("acknowledged", false).toString(), "signature"));
    }
}
