/*
 * Lets the user pick any mix of three subscription features (geofence, near me, history), maps
 * that pick to one subscription SKU, buys it through the Play Billing client, and keeps the user's
 * stored subscription list in step with Google Play. Checkmark visibility holds the selection;
 * updateFinalSubscriptionUI turns it into planCounter and skuID, which the proceed button reads. A
 * completed purchase comes back through onPurchasesUpdated to handlePurchase, which appends a
 * Subscription to mApp.mUser and acknowledges it. On each resume, showSubscribedPlans re-queries
 * expired Android entries through the Android Publisher API on worker threads (getPurchaseDetails)
 * and recomputes the user's three feature flags, while cancelSubscription cancels a plan and then
 * reuses getPurchaseDetails to refresh it.
 */
package com.torleria.spointApp.ui.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.SubscriberPlanAdapter;
import com.torleria.spointApp.data.model.Subscription;
import com.torleria.spointApp.interfaces.SubscriberPlanCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;
import com.torleria.spointApp.utils.Utilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends BaseActivity implements PurchasesUpdatedListener, SubscriberPlanCallBack {

    private static final String TAG = "SubscriptionActivity";
    /**
     * Application object whose mUser and its subscription list are shared state, read and changed
     * here on both the UI thread and worker threads, and saved with updateUser.
     */
    protected SpointApplication mApp;
    private Context mContext;
    private RecyclerView mSubscriberRV;
    private AppCompatTextView mSubscriberHeader;
    private SubscriberPlanAdapter mSubscriberPlanAdapter;
    private BillingClient billingClient;
    /**
     * The visibility of these checkmarks is the selection itself: VISIBLE means the plan is
     * chosen, INVISIBLE means it is not, and updateFinalSubscriptionUI derives everything else
     * from them.
     */
    private AppCompatImageView geofenceChecked, nearMeChecked, historyChecked;
    private AppCompatImageView mExpandPlanArrow;
    private LinearLayout mExpandablePlanView;
    /**
     * Filled from intent extras in onCreate and compared in init to decide which plans start
     * selected; an absent extra leaves the empty string, which matches no constant.
     */
    private String mRedirectForNearMeSubscription = "";
    private String mRedirectForGeofenceNotificationSubscription = "";
    private String mRedirectForLocationHistorySubscription = "";
    /**
     * Selected plans written as digits in ascending order, e.g. geofence plus history gives 13;
     * stays 0 until the first updateFinalSubscriptionUI call at the end of init.
     */
    private int planCounter = 0;
    /**
     * SKU for the current selection, set by updateFinalSubscriptionUI and sent in the SKU query
     * when the proceed button is tapped.
     */
    private String skuID;

    /**
     * Reads the redirect extras, builds the billing client, then lays out the screen; init must
     * run before setAdapter because setAdapter uses the header and RecyclerView that init looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        mContext = this;
        mApp = (SpointApplication) getApplication();


        // Each extra is only stored here; init compares the stored value against the same constant
        // used as the key.
        if (getIntent().hasExtra(Constants.REDIRECT_FOR_GEOFENCE_NOTIFICATION_SUBSCRIPTION)) {
            mRedirectForGeofenceNotificationSubscription = getIntent().getStringExtra(Constants.REDIRECT_FOR_GEOFENCE_NOTIFICATION_SUBSCRIPTION);
        }

        if (getIntent().hasExtra(Constants.REDIRECT_FOR_LOCATION_HISTORY_SUBSCRIPTION)) {
            mRedirectForLocationHistorySubscription = getIntent().getStringExtra(Constants.REDIRECT_FOR_LOCATION_HISTORY_SUBSCRIPTION);
        }

        if (getIntent().hasExtra(Constants.REDIRECT_FOR_NEAR_ME_SUBSCRIPTION)) {
            mRedirectForNearMeSubscription = getIntent().getStringExtra(Constants.REDIRECT_FOR_NEAR_ME_SUBSCRIPTION);
        }

        // The activity is the purchase listener, so results of launchBillingFlow arrive in
        // onPurchasesUpdated; pending purchases are enabled, and those are skipped later because
        // handlePurchase acts only on PURCHASED.
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        init();
        setAdapter();

    }

    /**
     * Shows the "subscribed" header only when the user has at least one stored subscription and
     * binds the RecyclerView to that same list object, so later changes to the list appear after
     * notifyDataSetChanged; any exception, e.g. a null mUser, is printed and leaves the list
     * unbound.
     */
    private void setAdapter() {

        try {

            if (mApp.mUser != null && mApp.mUser.getSubscriptionList() != null && mApp.mUser.getSubscriptionList().size() > 0) {
                mSubscriberHeader.setVisibility(View.VISIBLE);
            } else {
                mSubscriberHeader.setVisibility(View.GONE);
            }
            // The activity is passed twice; it implements SubscriberPlanCallBack, whose
            // cancelSubscription override is further down.
            mSubscriberPlanAdapter = new SubscriberPlanAdapter(mApp.mUser.getSubscriptionList(), this, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mSubscriberRV.setLayoutManager(linearLayoutManager);
            mSubscriberRV.setAdapter(mSubscriberPlanAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to the screen, so expired entries are re-checked and feature flags
     * recomputed each time, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showSubscribedPlans();
    }

    /**
     * Closes the billing connection before finishing, and plays the left-slide exit animation.
     */
    @Override
    public void onBackPressed() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        finish();
        ((Activity) mContext).overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    /**
     * Used to initialize the UI elements with default values.
     */
    private void init() {
        // Window, toolbar and view setup; a failure anywhere is printed and stops the remaining
        // setup, including the click listeners and the first plan computation.
        try {
            if (Build.VERSION.SDK_INT < 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
            }

            // The action bar title is cleared so that only the custom title view inside the
            // toolbar shows text.
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setTitle("");
            }
            AppCompatImageView img_back = toolbar.findViewById(R.id.imgToolbarBack);
            img_back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_back_icon));
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            AppCompatTextView textViewTitle = toolbar.findViewById(R.id.title);
            textViewTitle.setText("Subscription");

            // These views must be found before the branches below and before
            // updateFinalSubscriptionUI, which reads the checkmark visibilities.
            mSubscriberRV = findViewById(R.id.subscriber_rv);
            mSubscriberHeader = findViewById(R.id.subscriber_header);
            RelativeLayout geofence_subscription_view = findViewById(R.id.geofence_subscription_container);
            RelativeLayout near_me_subscription_view = findViewById(R.id.near_me_subscription_container);
            RelativeLayout history_subscription_view = findViewById(R.id.history_subscription_container);
            geofenceChecked = findViewById(R.id.geofence_checked);
            nearMeChecked = findViewById(R.id.near_me_checked);
            historyChecked = findViewById(R.id.history_checked);

            // Picks the starting selection: all three when all three extras match, else the first
            // single match in the order geofence, near me, history, else all three; e.g. near me
            // and history passed without geofence falls to the near me branch and selects only
            // near me.
            if (mRedirectForGeofenceNotificationSubscription.equalsIgnoreCase(Constants.REDIRECT_FOR_GEOFENCE_NOTIFICATION_SUBSCRIPTION)
                    && mRedirectForLocationHistorySubscription.equalsIgnoreCase(Constants.REDIRECT_FOR_LOCATION_HISTORY_SUBSCRIPTION)
                    && mRedirectForNearMeSubscription.equalsIgnoreCase(Constants.REDIRECT_FOR_NEAR_ME_SUBSCRIPTION)) {
                geofence_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                geofenceChecked.setVisibility(View.VISIBLE);
                near_me_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                nearMeChecked.setVisibility(View.VISIBLE);
                history_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                historyChecked.setVisibility(View.VISIBLE);

            } else if (mRedirectForGeofenceNotificationSubscription.equalsIgnoreCase(Constants.REDIRECT_FOR_GEOFENCE_NOTIFICATION_SUBSCRIPTION)) {
                geofence_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                geofenceChecked.setVisibility(View.VISIBLE);

            } else if (mRedirectForNearMeSubscription.equalsIgnoreCase(Constants.REDIRECT_FOR_NEAR_ME_SUBSCRIPTION)) {
                near_me_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                nearMeChecked.setVisibility(View.VISIBLE);

            } else if (mRedirectForLocationHistorySubscription.equalsIgnoreCase(Constants.REDIRECT_FOR_LOCATION_HISTORY_SUBSCRIPTION)) {
                history_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                historyChecked.setVisibility(View.VISIBLE);

            } else {
                // No recognised redirect: default to every plan selected, which gives planCounter
                // 123 and the all-in-one SKU.
                geofence_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                geofenceChecked.setVisibility(View.VISIBLE);
                near_me_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                nearMeChecked.setVisibility(View.VISIBLE);
                history_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                historyChecked.setVisibility(View.VISIBLE);
            }

            // Toggles the geofence plan: a selected plan is cleared and its card turns white, an
            // unselected one turns blue and shows its checkmark; the summary is then recomputed.
            geofence_subscription_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (geofenceChecked.getVisibility() == View.VISIBLE) {
                        // planCounter between 1 and 3 means this is the only selected plan, so
                        // clearing it is refused; with 12, clearing geofence is allowed and leaves
                        // 2.
                        if (planCounter > 0 && planCounter < 4) {
                            mApp.makeText("Select at least one plan");
                            return;
                        }
                        geofenceChecked.setVisibility(View.INVISIBLE);
                        geofence_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_white_button_drop_shadow));
                    } else {
                        geofence_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                        geofenceChecked.setVisibility(View.VISIBLE);
                    }
                    // Recomputes planCounter, skuID and the price summary from the new checkmark
                    // states.
                    updateFinalSubscriptionUI();
                }
            });


            // Same toggle and last-plan guard as the geofence card, for the near me plan.
            near_me_subscription_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nearMeChecked.getVisibility() == View.VISIBLE) {
                        if (planCounter > 0 && planCounter < 4) {
                            mApp.makeText("Must selected at least one plan.");
                            return;
                        }
                        nearMeChecked.setVisibility(View.INVISIBLE);
                        near_me_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_white_button_drop_shadow));
                    } else {
                        near_me_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                        nearMeChecked.setVisibility(View.VISIBLE);
                    }
                    updateFinalSubscriptionUI();
                }
            });

            // Same toggle and last-plan guard, for the history plan.
            history_subscription_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyChecked.getVisibility() == View.VISIBLE) {
                        if (planCounter > 0 && planCounter < 4) {
                            mApp.makeText("Select at least one plan");
                            return;
                        }
                        historyChecked.setVisibility(View.INVISIBLE);
                        history_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_white_button_drop_shadow));
                    } else {
                        history_subscription_view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_blue_drop_shadow));
                        historyChecked.setVisibility(View.VISIBLE);
                    }
                    updateFinalSubscriptionUI();
                }
            });


            // Used by expandPlanView, which therefore depends on init having run.
            mExpandablePlanView = findViewById(R.id.plan_expandable_view);
            mExpandPlanArrow = findViewById(R.id.expand_plan);

            AppCompatTextView proceedBtn = findViewById(R.id.subscription_btn);
            // Starts a purchase of the current skuID: asks the billing client for its subscription
            // details, then opens the Play purchase sheet with the first result.
            proceedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        List<String> skuList = new ArrayList<>();

                        // Only one SKU is ever queried, since every plan mix maps to a single
                        // combined SKU.
                        skuList.add(skuID);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                // No product served (not found, or billing unavailable): nothing to buy.
                                if (skuDetailsList == null || skuDetailsList.size() == 0) {
                                    return;
                                }
                                // The user's id is attached as the account identifier on the
                                // purchase, so the purchase can be tied back to this user.
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .setObfuscatedAccountId(mApp.mUser.getId())
                                        .build();
                                // The outcome is delivered to onPurchasesUpdated, not returned
                                // here.
                                billingClient.launchBillingFlow((Activity) mContext, billingFlowParams);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sets planCounter, skuID and the summary for the starting selection chosen above, so
            // the proceed button has an SKU before any tap.
            updateFinalSubscriptionUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Method to verify the user subscriptions from google purchase token.
     */
    private void showSubscribedPlans() {

        // Does nothing when the list is null or empty; otherwise refreshes expired entries, then
        // rebuilds the three feature flags from the entries still active.
        if (mApp.mUser.getSubscriptionList() != null && mApp.mUser.getSubscriptionList().size() > 0) {

            int i = 0;
            for (Subscription subscription : mApp.mUser.getSubscriptionList()) {

                // Only Android entries already past their expiry are re-queried, passing their
                // index so getPurchaseDetails can replace or remove that slot; the query runs on
                // its own thread, so the flag pass below reads the list as it stands now.
                if (subscription.getPurchaseExpireTime() < System.currentTimeMillis() && subscription.getDeviceType() == Constants.ANDROID) {
                    getPurchaseDetails(subscription, i);
                }
                i++;
            }
            // All flags are cleared first so a feature stays on only if some active subscription
            // grants it now.
            mApp.mUser.setGeofenceNotificationSubscribed(false);
            mApp.mUser.setNearMeSubscribed(false);
            mApp.mUser.setLocationHistorySubscribed(false);
            for (Subscription subscription : mApp.mUser.getSubscriptionList()) {
                // An entry counts as active only when its expiry is strictly later than now; one
                // expiring exactly now is neither refreshed nor counted.
                if (subscription.getPurchaseExpireTime() > System.currentTimeMillis() && subscription.getDeviceType() == Constants.ANDROID) {
                    // Matching is by substring, so combined SKUs set several flags; e.g.
                    // "geofence_and_location_history_subcription" contains both "geofence" and
                    // "history" and sets those two flags.
                    if (subscription.getSKU().contains("geofence")) {
                        mApp.mUser.setGeofenceNotificationSubscribed(true);
                    }
                    if (subscription.getSKU().contains("near_me")) {
                        mApp.mUser.setNearMeSubscribed(true);
                    }
                    if (subscription.getSKU().contains("history")) {
                        mApp.mUser.setLocationHistorySubscribed(true);
                    }
                    // The all-in-one SKU contains none of the three feature words, so it sets all
                    // three flags here.
                    if (subscription.getSKU().contains("all_in_one_subscription")) {
                        mApp.mUser.setGeofenceNotificationSubscribed(true);
                        mApp.mUser.setNearMeSubscribed(true);
                        mApp.mUser.setLocationHistorySubscribed(true);
                    }

                }
            }
            // Saves the recomputed flags through the application object.
            mApp.updateUser();
        }
    }

    /*
     * planCounter lists the selected plans as digits: 1 geofence, 2 near me, 3 history.
     */
    private void updateFinalSubscriptionUI() {

        // Turns the three checkmark states into planCounter; the state with none selected has no
        // branch and leaves planCounter unchanged, which the click guards keep from being reached
        // by tapping.
        if (geofenceChecked.getVisibility() == View.VISIBLE && nearMeChecked.getVisibility() == View.VISIBLE
                && historyChecked.getVisibility() == View.VISIBLE) {
            planCounter = 123;

        } else if (geofenceChecked.getVisibility() == View.VISIBLE && nearMeChecked.getVisibility() == View.VISIBLE
                && historyChecked.getVisibility() == View.INVISIBLE) {
            planCounter = 12;

        } else if (geofenceChecked.getVisibility() == View.VISIBLE && nearMeChecked.getVisibility() == View.INVISIBLE
                && historyChecked.getVisibility() == View.VISIBLE) {
            planCounter = 13;

        } else if (geofenceChecked.getVisibility() == View.INVISIBLE && nearMeChecked.getVisibility() == View.VISIBLE
                && historyChecked.getVisibility() == View.VISIBLE) {
            planCounter = 23;

        } else if (geofenceChecked.getVisibility() == View.VISIBLE && nearMeChecked.getVisibility() == View.INVISIBLE
                && historyChecked.getVisibility() == View.INVISIBLE) {
            planCounter = 1;

        } else if (geofenceChecked.getVisibility() == View.INVISIBLE && nearMeChecked.getVisibility() == View.VISIBLE
                && historyChecked.getVisibility() == View.INVISIBLE) {
            planCounter = 2;

        } else if (geofenceChecked.getVisibility() == View.INVISIBLE && nearMeChecked.getVisibility() == View.INVISIBLE
                && historyChecked.getVisibility() == View.VISIBLE) {
            planCounter = 3;
        }

        // Views are looked up on every call rather than cached, so this method only needs
        // setContentView to have run.
        AppCompatTextView selectedSubscriptionCount = findViewById(R.id.selected_plan_count);
        AppCompatImageView subscriptionCost = findViewById(R.id.subscription_amount);
        AppCompatImageView subscriptionActualCost = findViewById(R.id.actual_amount);
        RelativeLayout selectedPlanOne = findViewById(R.id.selected_plan_one);
        RelativeLayout selectedPlanTwo = findViewById(R.id.selected_plan_two);
        RelativeLayout selectedPlanThree = findViewById(R.id.selected_plan_three);
        AppCompatImageView subsctiptionExpandable = findViewById(R.id.expanded_view_amount_payable);

        // Each tier sets the count text, the pricing drawables and skuID, and shows one summary
        // row per selected plan.
        switch (planCounter) {

            // Single plan: the "one plan" text is shown and subscriptionActualCost is hidden, so
            // only one price drawable is visible.
            case 1:
            case 2:
            case 3:
                selectedSubscriptionCount.setText(mContext.getString(R.string.selected_one_plan_count));
                subscriptionCost.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_60_white));
                subsctiptionExpandable.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_60_white));

                subscriptionActualCost.setVisibility(View.GONE);
                if (planCounter == 1) {
                    skuID = "geofence_notification_subscription";
                    selectedPlanOne.setVisibility(View.VISIBLE);
                    selectedPlanTwo.setVisibility(View.GONE);
                    selectedPlanThree.setVisibility(View.GONE);

                } else if (planCounter == 2) {
                    skuID = "near_me_subscription";
                    selectedPlanOne.setVisibility(View.GONE);
                    selectedPlanTwo.setVisibility(View.VISIBLE);
                    selectedPlanThree.setVisibility(View.GONE);

                } else if (planCounter == 3) {
                    skuID = "location_history_subscription";
                    selectedPlanOne.setVisibility(View.GONE);
                    selectedPlanTwo.setVisibility(View.GONE);
                    selectedPlanThree.setVisibility(View.VISIBLE);
                }

                break;


            // Two plans: the count text gets "2", and subscriptionActualCost is shown with a
            // second pricing drawable next to the payable one.
            case 12:
            case 13:
            case 23:
                selectedSubscriptionCount.setText(String.format(mContext.getString(R.string.selected_more_plan_count), "2"));
                subscriptionCost.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_99_white));
                subsctiptionExpandable.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_99_white));
                subscriptionActualCost.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_120_white));
                subscriptionActualCost.setVisibility(View.VISIBLE);

                if (planCounter == 12) {
                    skuID = "geofence_notification_and_near_me_subcription";
                    selectedPlanOne.setVisibility(View.VISIBLE);
                    selectedPlanTwo.setVisibility(View.VISIBLE);
                    selectedPlanThree.setVisibility(View.GONE);

                } else if (planCounter == 13) {
                    skuID = "geofence_and_location_history_subcription";
                    selectedPlanOne.setVisibility(View.VISIBLE);
                    selectedPlanTwo.setVisibility(View.GONE);
                    selectedPlanThree.setVisibility(View.VISIBLE);

                } else if (planCounter == 23) {
                    skuID = "near_me_and_location_history_subcription";
                    selectedPlanOne.setVisibility(View.GONE);
                    selectedPlanTwo.setVisibility(View.VISIBLE);
                    selectedPlanThree.setVisibility(View.VISIBLE);

                }
                break;

            // All three plans map to the single all-in-one SKU, with every summary row shown and
            // "3" in the count text.
            case 123:
                skuID = "all_in_one_subscription";
                selectedPlanOne.setVisibility(View.VISIBLE);
                selectedPlanTwo.setVisibility(View.VISIBLE);
                selectedPlanThree.setVisibility(View.VISIBLE);

                selectedSubscriptionCount.setText(String.format(mContext.getString(R.string.selected_more_plan_count), "3"));
                subscriptionCost.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_149_white));
                subsctiptionExpandable.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_149_white));
                subscriptionActualCost.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pricing_180_white));
                subscriptionActualCost.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Toggles the expandable plan list between shown and gone and flips the arrow icon to match;
     * it reads fields set in init.
     */
    public void expandPlanView(View view) {
        if (mExpandablePlanView.getVisibility() == View.VISIBLE) {
            mExpandablePlanView.setVisibility(View.GONE);
            mExpandPlanArrow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_white_down_arrow));
        } else {
            mExpandablePlanView.setVisibility(View.VISIBLE);
            mExpandPlanArrow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_white_up_arrow));
        }
    }

    /**
     * Billing callback for launchBillingFlow: on OK each returned purchase goes to handlePurchase;
     * a cancel shows "User Canceled"; any other code, or OK with a null list, shows "Please Try
     * Again".
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {

                handlePurchase(purchase);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            mApp.makeText("User Canceled");

        } else {
            // Handle any other error codes.
            mApp.makeText("Please Try Again");
        }

    }


    /*
    * Method to get user purchase details from token.
     */
    private void getPurchaseDetails(final Subscription subscription, final int position) {

        // Fetches the Play record for one stored subscription on a new thread, copies its fields
        // onto that Subscription, then either removes the list slot at position if it has expired
        // or writes the Subscription back there, saves the user, and updates the header and list
        // on the UI thread. Any exception is only printed, so in that case the UI refresh and
        // hideProgress do not run.
        new Thread(new Runnable() {
            public void run() {

                try {
                    NetHttpTransport httpTransport = new NetHttpTransport();
                    JacksonFactory jsonFactory = new JacksonFactory();

                    List<String> scopes = new ArrayList<>();
                    scopes.add("https://www.googleapis.com/auth/androidpublisher");

                    // A P12 key is read from a raw resource to sign the service account
                    // credential; the credential and publisher client are rebuilt on every call.
                    InputStream in = getResources().openRawResource(R.raw.clientcert2);

                    // The credential is limited to the androidpublisher scope, which the
                    // purchases.subscriptions get and cancel calls need.
                    GoogleCredential credential = new GoogleCredential.Builder()
                            .setTransport(httpTransport)
                            .setJsonFactory(jsonFactory)
                            .setServiceAccountId("YOUR_SERVICE_ACCOUNT_ID")
                            .setServiceAccountPrivateKeyFromP12File(in)
                            .setServiceAccountScopes(scopes).build();


                    AndroidPublisher publisher = new AndroidPublisher.Builder(httpTransport, jsonFactory, credential).build();

                    // Network call on this worker thread; the package name, SKU and token come
                    // from the stored Subscription.
                    SubscriptionPurchase subscript = publisher.purchases().subscriptions()
                            .get(subscription.getPackageName(), subscription.getSKU(), subscription.getPurchaseToken())
                            .execute();

                    // Each field is copied only when Utilities.has accepts the returned value, so
                    // stored values are kept for fields Play leaves out.
                    if (Utilities.has(subscript.getOrderId())) {
                        subscription.setOrderId(subscript.getOrderId());
                    }
                    if (Utilities.has(subscript.getStartTimeMillis())) {
                        subscription.setPurchaseTime(subscript.getStartTimeMillis());
                    }
                    if (Utilities.has(subscript.getAutoRenewing())) {
                        subscription.setAutoRenewing(subscript.getAutoRenewing());
                    }
                    if (Utilities.has(subscript.getCancelReason())) {
                        subscription.setCancelReason(subscript.getCancelReason());
                    }
                    if (Utilities.has(subscript.getUserCancellationTimeMillis())) {
                        subscription.setUserCancellationTimeMillis(subscript.getUserCancellationTimeMillis());
                    }
                    if (Utilities.has(subscript.getExpiryTimeMillis())) {
                        subscription.setPurchaseExpireTime(subscript.getExpiryTimeMillis());
                    }

                    // The slot is chosen by the position captured when the call started, so it
                    // assumes the list has not been reordered or shortened meanwhile.
                    if (subscript.getExpiryTimeMillis() < System.currentTimeMillis()) {
                        mApp.mUser.getSubscriptionList().remove(position);
                    } else {
                        mApp.mUser.getSubscriptionList().set(position, subscription);
                    }
                    // Persists the change before the UI refresh, so the stored user matches what
                    // the list shows.
                    mApp.updateUser();

                    // Views and the adapter may only be touched on the main thread, so the header
                    // and list refresh is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (mApp.mUser != null && mApp.mUser.getSubscriptionList() != null && mApp.mUser.getSubscriptionList().size() > 0) {
                                mSubscriberHeader.setVisibility(View.VISIBLE);
                            } else {
                                mSubscriberHeader.setVisibility(View.GONE);
                            }
                            mSubscriberPlanAdapter.notifyDataSetChanged();
                            // Ends the progress shown by cancelSubscription when this refresh
                            // follows a cancellation.
                            hideProgress();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Records a finished purchase and acknowledges it to Play on a worker thread; nothing happens
     * for purchases that are not PURCHASED or are already acknowledged.
     */
    private void handlePurchase(final Purchase purchase) {
        new Thread(new Runnable() {
            public void run() {
                // Pending purchases, allowed by enablePendingPurchases, fail this check and are
                // neither stored nor acknowledged here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {

                        // The new Subscription is marked as Android and filled from the Purchase,
                        // with no expiry set; a missing list is replaced by a new one so the first
                        // purchase can be stored.
                        if (mApp.mUser != null) {
                            List<Subscription> list = mApp.mUser.getSubscriptionList();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            Subscription subscription = new Subscription();
                            subscription.setDeviceType(Constants.ANDROID);
                            subscription.setDeveloperPayload(purchase.getDeveloperPayload());
                            subscription.setOrderId(purchase.getOrderId());
                            subscription.setPackageName(purchase.getPackageName());
                            subscription.setPurchaseState(purchase.getPurchaseState());
                            subscription.setPurchaseTime(purchase.getPurchaseTime());
                            subscription.setPurchaseToken(purchase.getPurchaseToken());
                            subscription.setSignature(purchase.getSignature());
                            subscription.setSKU(purchase.getSku());
                            // Appending and then re-setting the list keeps mUser pointing at the
                            // list that holds the new entry, including when a new list was created
                            // above.
                            list.add(subscription);
                            mApp.mUser.setSubscriptionList(list);
                            mApp.updateUser();
                        }

                        // Acknowledgement runs even when mUser is null, so the purchase is
                        // acknowledged whether or not it was stored.
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.d(TAG, billingResult.toString());
                            }
                        };
                        // The result is only logged; an acknowledgement failure does not undo the
                        // stored entry.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                    }
                }
            }
        }).start();
    }

    /**
     * SubscriberPlanCallBack override: shows a progress message, cancels the subscription with
     * Play on a worker thread, then refreshes that entry through getPurchaseDetails, which hides
     * the progress when it succeeds.
     */
    @Override
    public void cancelSubscription(final Subscription subscription, final int position) {
        showProgress("Cancelling subscription.");
        new Thread(new Runnable() {
            public void run() {
                try {

                    NetHttpTransport httpTransport = new NetHttpTransport();
                    JacksonFactory jsonFactory = new JacksonFactory();

                    List<String> scopes = new ArrayList<>();
                    scopes.add("https://www.googleapis.com/auth/androidpublisher");

                    InputStream in = getResources().openRawResource(R.raw.clientcert2);

                    GoogleCredential credential = new GoogleCredential.Builder()
                            .setTransport(httpTransport)
                            .setJsonFactory(jsonFactory)
                            .setServiceAccountId("YOUR_SERVICE_ACCOUNT_ID")
                            .setServiceAccountPrivateKeyFromP12File(in)
                            .setServiceAccountScopes(scopes).build();

                    AndroidPublisher publisher = new AndroidPublisher.Builder(httpTransport,
                            jsonFactory,
                            credential).build();

                    // Network call that cancels the subscription with Google Play; if it throws,
                    // the exception is printed, getPurchaseDetails is not called, and the progress
                    // message stays up.
                    publisher.purchases().subscriptions().cancel(subscription.getPackageName(),
                            subscription.getSKU(), subscription.getPurchaseToken()).execute();
                    // Re-reads the now-cancelled subscription so its cancel reason and expiry
                    // update the list, removing the entry only if its expiry has already passed.
                    getPurchaseDetails(subscription, position);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
