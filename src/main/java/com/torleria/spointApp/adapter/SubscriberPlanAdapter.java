/*
 * Renders each subscription into the shared row holder with the photo hidden. The title shows the
 * plan, the subtitle its date, and the action view the cancel button. A null list shows no rows.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.Subscription;
import com.torleria.spointApp.interfaces.SubscriberPlanCallBack;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The user's subscriptions: the plan, when it renews or ends, and a cancel button while it still
 * renews, which passes the plan and its index to the callback.
 */
public class SubscriberPlanAdapter extends RecyclerView.Adapter<UserRowHolder> {

    private final List<Subscription> subscriptionList;
    private final Context mContext;
    private final SubscriberPlanCallBack mCallBack;

    public SubscriberPlanAdapter(List<Subscription> subscriptionList, Context mContext, SubscriberPlanCallBack mCallBack) {
        this.subscriptionList = subscriptionList;
        this.mContext = mContext;
        this.mCallBack = mCallBack;
    }

    @NonNull
    @Override
    public UserRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserRowHolder(parent, R.layout.item_user_row);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRowHolder holder, int position) {
        Subscription subscription = subscriptionList.get(position);
        // Hidden on every bind, since plans fill the shared row layout but use no photo.
        holder.photo.setVisibility(View.GONE);
        // Underscores become spaces, so a SKU such as plan_one_month reads "plan one month".
        holder.title.setText(subscription.getSKU().replace('_', ' '));
        // The expiry is read as epoch milliseconds and formatted as a default-locale date without
        // time; the same date fills either string.
        String date = DateFormat.getDateInstance().format(new Date(subscription.getPurchaseExpireTime()));
        holder.subtitle.setText(mContext.getString(subscription.getAutoRenewing()
                ? R.string.item_subscription_renews : R.string.item_subscription_ends, date));
        holder.action.setText(R.string.item_cancel_subscription);
        holder.action.setVisibility(subscription.getAutoRenewing() ? View.VISIBLE : View.GONE);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, so it matches the current list even after rows
                // above it are removed.
                mCallBack.cancelSubscription(subscription, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return subscriptionList == null ? 0 : subscriptionList.size();
    }
}
