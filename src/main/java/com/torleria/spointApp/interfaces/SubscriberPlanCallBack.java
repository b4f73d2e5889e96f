package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.Subscription;

/**
 * Cancel was tapped on a subscription row.
 */
public interface SubscriberPlanCallBack {
    void cancelSubscription(Subscription subscription, int position);
}
