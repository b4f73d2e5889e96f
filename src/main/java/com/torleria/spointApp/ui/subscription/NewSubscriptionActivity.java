/*
 * Shows the premium subscription screen, starts purchases through the Play Billing client, and
 * refreshes or cancels existing subscriptions through the Google Play Developer API. onCreate
 * builds the billing client with this activity as its purchase listener and wires the views.
 * onResume then rebuilds the status text and button label from the subscription list held on
 * mApp.mUser. The button's current label decides whether a click starts the billing flow or
 * cancels active Android premium subscriptions. Finished purchases reach onPurchasesUpdated and
 * handlePurchase, while network calls run on new threads and post view changes back with
 * runOnUiThread.
 */
package com.torleria.spointApp.ui.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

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
import com.torleria.spointApp.adapter.SubscriptionTooltipPagerAdapter;
import com.torleria.spointApp.data.model.Subscription;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;
import com.torleria.spointApp.utils.Utilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** 
 *@description: This view is used show spoint premium subscription plan details. 
  
 */
public class NewSubscriptionActivity extends BaseActivity implements PurchasesUpdatedListener  {
    /**
     * Tag for the log line that records each acknowledgement result.
     */
    private static final String TAG = "NewSubscriptionActivity";
    /**
     * Holds this activity; it is used for string lookups and cast to Activity for launching the
     * billing flow and the exit animation.
     */
    private Context       		mContext;
    protected SpointApplication mApp ;
    /**
     * Connected in onCreate and disconnected on back press; subscribeNow queries product details
     * through it and handlePurchase acknowledges through it.
     */
    private BillingClient       billingClient;
    private CardView      		mPlanContainer ;
    /**
     * Its text doubles as screen state: the click handler compares it with the subscribe and
     * resubscribe labels to choose between buying and cancelling, and getPurchaseDetails compares
     * it with the cancel label to hide the plan card.
     */
    private AppCompatTextView   subscriptionButton ;
    /**
     * The single product id that subscribeNow asks Play for.
     */
    private String              skuID = "spoint_premium_subscription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_subscription);
        mContext= this;

        mApp = ((SpointApplication) getApplication());
        // With setListener(this), purchase results from the billing flow are delivered to
        // onPurchasesUpdated; enablePendingPurchases lets the client report purchases that are not
        // yet paid.
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        // Both setup callbacks are empty, so nothing waits for the connection; the client is first
        // used when the user taps the button.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from SubscriptionActivity or from the Play purchase
        // sheet recomputes the label and status from the stored list.
        showSubscribedPlans();
    }

    @Override
    public void onBackPressed() {
      // Closes the billing connection before leaving; the slide animation matches the one used by
      // the toolbar back arrow.
      if(billingClient != null)
          billingClient.endConnection();
      finish();
        ((Activity) mContext).overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }
    /** 
     *@description: Render view and show spoint premium subscription plan.
      
     */
    private void init() {
        try {
                AppCompatImageView   back_arrow = findViewById(R.id.imgToolbarBack);

                back_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                    }
                });
                ViewPager           pager = findViewById(R.id.viewPager);
                SubscriptionTooltipPagerAdapter subscriptionTooltipPagerAdapter = new SubscriptionTooltipPagerAdapter(this);
                pager.setAdapter(subscriptionTooltipPagerAdapter);
                // Keeps one page on each side of the visible tooltip page alive.
                pager.setOffscreenPageLimit(1);
                pager.setVisibility(View.VISIBLE);

            subscriptionButton = findViewById(R.id.subscription_btn) ;
            mPlanContainer = findViewById(R.id.plan_container);
            // The status of the user's subscriptions opens their list (SubscriptionActivity).
            findViewById(R.id.subscribed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, SubscriptionActivity.class));
                }
            });
            // The first label and plan card visibility come from the cached premium flag;
            // showSubscribedPlans in onResume may then relabel the button from the list.
            if(mApp.mUser.isSpointPremiumSubscribed() ){
                subscriptionButton.setText(mContext.getString(R.string.cancel_subscription_label));
                mPlanContainer.setVisibility(View.GONE);
            }else{
                subscriptionButton.setText(mContext.getString(R.string.subscribe_now_label));
                mPlanContainer.setVisibility(View.VISIBLE);
            }

            subscriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the subscribe and the resubscribe label start the billing flow; any
                    // other text, in practice the cancel label, leads to cancellation.
                    if(subscriptionButton.getText().equals(mContext.getString(R.string.subscribe_now_label) )){
                        subscribeNow();
                    }else if(subscriptionButton.getText().equals(mContext.getString(R.string.resubscribe_now_label) )){
                        subscribeNow();
                    }else {
                        // index follows each entry's position in the user's list so the cancel
                        // call and the later refresh address the same entry. Every unexpired
                        // Android entry whose SKU contains the premium id is cancelled, so two
                        // matches start two cancel threads.
                        int index = 0;
                        for(Subscription subscription : mApp.mUser.getSubscriptionList()){
                            if(subscription.getPurchaseExpireTime() > System.currentTimeMillis() &&
                                    subscription.getDeviceType() == Constants.ANDROID &&
                                    subscription.getSKU().contains("spoint_premium_subscription")){
                                  cancelSubscription(subscription,index);
                            }
                            index++;
                        }

                    }

                }
            });

        } catch (Exception e) {
            // A failure while wiring views is only printed; views set before the failure keep
            // their state.
            e.printStackTrace();
        }

        }
    /** 
     *@description: Launch google play to subscribe spoint premium plan.
      
     */
    private void subscribeNow() {
        try {
            // Asks for subscription-type details of the one skuID; the answer arrives later in the
            // listener.
            List<String>         skuList = new ArrayList<>();
            skuList.add(skuID);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                // Only the first detail is used. A null or empty list, such as an
                                // unknown id or no connection, starts no billing flow and shows no
                                // message. The app user's id is attached as the account id so the
                                // purchase can be tied to that user.
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .setObfuscatedAccountId(mApp.mUser.getId())
                                        .build();
                                billingClient.launchBillingFlow((Activity) mContext, flowParams);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 
     *@description: Check spoint user has already purchased the subscription item or not . 
      
     */
    private void showSubscribedPlans(){
        // Entries that have expired and came from Android are sent to getPurchaseDetails with
        // their list position for a refresh from Play. Every entry writes the same status view and
        // button, so the last entry decides what is shown: with [expired, active auto-renewing],
        // the text ends as "Renews on …" and the button reads cancel.
        if(mApp.mUser.getSubscriptionList() != null &&
            mApp.mUser.getSubscriptionList().size() > 0 ) {
            int index = 0;
            for (Subscription subscription : mApp.mUser.getSubscriptionList()) {
                if (subscription.getPurchaseExpireTime() < System.currentTimeMillis() &&
                        subscription.getDeviceType() == Constants.ANDROID) {
                    getPurchaseDetails(subscription, index);
                }
                String subscriptionStatus = "Subscriber since " + Common.getDate(subscription.getPurchaseTime(), "d MMM yyyy, hh:mm a") + "\n";
                // Three states follow from expiry against now and the renewal flag: future and
                // renewing gives "Renews on" and the cancel label, future and not renewing gives
                // "Cancel on" and resubscribe, anything else gives "Expired on" and resubscribe.
                if (System.currentTimeMillis() < subscription.getPurchaseExpireTime() && subscription.getAutoRenewing()) {
                    subscriptionStatus = subscriptionStatus + "Renews on " + Common.getDate(subscription.getPurchaseExpireTime(), "d MMM yyyy, hh:mm a") + "\n";
                    subscriptionButton.setText(mContext.getString(R.string.cancel_subscription_label));
                } else if (System.currentTimeMillis() < subscription.getPurchaseExpireTime() && !subscription.getAutoRenewing()) {
                    subscriptionStatus = subscriptionStatus + "Cancel on " + Common.getDate(subscription.getPurchaseExpireTime(), "d MMM yyyy, hh:mm a") + "\n";
                    subscriptionButton.setText(mContext.getString(R.string.resubscribe_now_label));
                } else {
                    subscriptionStatus = subscriptionStatus + "Expired on " + Common.getDate(subscription.getPurchaseExpireTime(), "d MMM yyyy, hh:mm a") + "\n";
                    subscriptionButton.setText(mContext.getString(R.string.resubscribe_now_label));
                }
                AppCompatTextView subscribed = findViewById(R.id.subscribed) ;
                subscribed.setText(subscriptionStatus);
                subscribed.setVisibility(View.VISIBLE);
                index++;
            }
            // The premium flag is rebuilt from scratch: cleared, then set if any unexpired Android
            // entry's SKU contains the premium id, and then handed to mApp.updateUser.
            mApp.mUser.setSpointPremiumSubscribed(false);
            for (Subscription subscription : mApp.mUser.getSubscriptionList()) {
                if(subscription.getPurchaseExpireTime() > System.currentTimeMillis() &&
                        subscription.getDeviceType() == Constants.ANDROID &&
                        subscription.getSKU().contains("spoint_premium_subscription")){
                    mApp.mUser.setSpointPremiumSubscribed(true);
                }
            }
            mApp.updateUser();
        }else{
            // A null or empty list always means not premium.
            mApp.mUser.setSpointPremiumSubscribed(false);
            mApp.updateUser();
        }
        // A non-premium user always ends on the subscribe label, so the resubscribe label survives
        // only for a premium user whose active subscription has renewal turned off.
        if( !mApp.mUser.isSpointPremiumSubscribed() ){
            subscriptionButton.setText(mContext.getString(R.string.subscribe_now_label));
        }
    }

    /**
     *@description: This method used to update data after purchasing subscription from google play.
      
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a list passes each purchase on; a user cancel and every other code
        // only show a short message through mApp.makeText.
        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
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

    /**
     *@description: This is the background thread in order to fetch the spoint user's subscription details using google play developer api.
      
     */
    private void getPurchaseDetails(Subscription subscription,int index){

        // Play Developer API calls go over the network, which Android does not allow on the main
        // thread, so this work runs on its own thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    NetHttpTransport HTTP_TRANSPORT       = new NetHttpTransport();
                    JacksonFactory   JSON_FACTORY         = new JacksonFactory();
                    List<String>     SCOPES               = new ArrayList<>();
                    SCOPES.add("https://www.googleapis.com/auth/androidpublisher");
                    // A new credential is built on every call from the P12 key in a raw resource,
                    // limited to the androidpublisher scope.
                    InputStream      inputStream          = getResources().openRawResource(R.raw.clientcert2);
                    GoogleCredential credential           = new GoogleCredential.Builder()
                            .setTransport(HTTP_TRANSPORT)
                            .setJsonFactory(JSON_FACTORY)
                            .setServiceAccountId("YOUR_SERVICE_ACCOUNT_ID@developer.gserviceaccount.com")
                            .setServiceAccountPrivateKeyFromP12File(inputStream)
                            .setServiceAccountScopes(SCOPES)
                            .build();
                    // Fetches Play's record of this subscription by package name, SKU and purchase
                    // token.
                    SubscriptionPurchase subscriptionPurchase = new AndroidPublisher.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                            .build().purchases().subscriptions()
                            .get(subscription.getPackageName(), subscription.getSKU(), subscription.getPurchaseToken())
                            .execute();
                    // Each field is copied only when Utilities.has passes Play's value; otherwise
                    // the stored value is kept.
                    if(Utilities.has(subscriptionPurchase.getOrderId()))
                        subscription.setOrderId(subscriptionPurchase.getOrderId());
                    if(Utilities.has(subscriptionPurchase.getStartTimeMillis()))
                        subscription.setPurchaseTime(subscriptionPurchase.getStartTimeMillis());
                    if(Utilities.has(subscriptionPurchase.getAutoRenewing()))
                        subscription.setAutoRenewing(subscriptionPurchase.getAutoRenewing());
                    if(Utilities.has(subscriptionPurchase.getCancelReason()))
                        subscription.setCancelReason(subscriptionPurchase.getCancelReason());
                    if(Utilities.has(subscriptionPurchase.getUserCancellationTimeMillis()))
                        subscription.setUserCancellationTimeMillis(subscriptionPurchase.getUserCancellationTimeMillis());
                    if(Utilities.has(subscriptionPurchase.getExpiryTimeMillis()))
                         subscription.setPurchaseExpireTime(subscriptionPurchase.getExpiryTimeMillis());

                    // Decided by Play's expiry: a past expiry removes the entry at index,
                    // otherwise the updated entry replaces it. index must still point at the same
                    // entry it pointed at when this call was made.
                    if(subscriptionPurchase.getExpiryTimeMillis() < System.currentTimeMillis()){
                            //If current subscription is expired then remove it
                            mApp.mUser.getSubscriptionList().remove(index);
                        } else{
                            // else update current data with google play record.
                            mApp.mUser.getSubscriptionList().set(index,subscription);
                        }
                    // The changed list is passed to mApp.updateUser before the views are redrawn.
                    mApp.updateUser();

                    // Views may only be changed on the UI thread. The same status, label and
                    // premium-flag pass as in showSubscribedPlans is repeated here against the
                    // updated list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(mApp.mUser != null && mApp.mUser.getSubscriptionList() != null &&
                                    mApp.mUser.getSubscriptionList().size() > 0 ) {
                                for (Subscription subscription : mApp.mUser.getSubscriptionList()){
                                    String subscriptionStatus = "Subscriber since " + Common.getDate(subscription.getPurchaseTime(), "d MMM yyyy, hh:mm a") + "\n";
                                    if (System.currentTimeMillis() < subscription.getPurchaseExpireTime() && subscription.getAutoRenewing()) {
                                        subscriptionStatus = subscriptionStatus + "Renews on " + Common.getDate(subscription.getPurchaseExpireTime(), "d MMM yyyy, hh:mm a") + "\n";
                                        subscriptionButton.setText(mContext.getString(R.string.cancel_subscription_label));
                                    } else if (System.currentTimeMillis() < subscription.getPurchaseExpireTime() && !subscription.getAutoRenewing()) {
                                        subscriptionStatus = subscriptionStatus + "Cancel on " + Common.getDate(subscription.getPurchaseExpireTime(), "d MMM yyyy, hh:mm a") + "\n";
                                        subscriptionButton.setText(mContext.getString(R.string.resubscribe_now_label));
                                    }else{
                                        subscriptionStatus = subscriptionStatus + "Expired on " + Common.getDate(subscription.getPurchaseExpireTime(), "d MMM yyyy, hh:mm a") + "\n";
                                        subscriptionButton.setText(mContext.getString(R.string.resubscribe_now_label));
                                    }
                                    AppCompatTextView subscribed = findViewById(R.id.subscribed) ;
                                    subscribed.setText(subscriptionStatus);
                                    subscribed.setVisibility(View.VISIBLE);

                                }
                                // The plan card is hidden only when the final label is cancel,
                                // that is, when the last entry is active and auto-renewing.
                                if(subscriptionButton.getText().equals(mContext.getString(R.string.cancel_subscription_label))){
                                    mPlanContainer.setVisibility(View.GONE);
                                }else{
                                    mPlanContainer.setVisibility(View.VISIBLE);
                                }
                                mApp.mUser.setSpointPremiumSubscribed(false);
                                for (Subscription subscription : mApp.mUser.getSubscriptionList()) {
                                    if(subscription.getPurchaseExpireTime() > System.currentTimeMillis() &&
                                            subscription.getDeviceType() == Constants.ANDROID &&
                                            subscription.getSKU().contains("spoint_premium_subscription")){
                                        mApp.mUser.setSpointPremiumSubscribed(true);
                                    }
                                }
                                mApp.updateUser();
                                if( !mApp.mUser.isSpointPremiumSubscribed() ){
                                    subscriptionButton.setText(mContext.getString(R.string.subscribe_now_label));
                                }
                            }
                            // Clears the progress that cancelSubscription shows, whether or not
                            // the list had entries.
                            hideProgress();

                        }
                    });
                } catch ( Exception e) {
                    // A credential or request failure is only printed; the stored entry stays as
                    // it was.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /** 
     *@description: This method used to update data after purchasing subscription from google play.
      
     */
    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are handled, so pending ones are left alone. Unacknowledged
        // purchases are recorded and acknowledged, while already acknowledged ones only change the
        // label.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    if (!purchase.isAcknowledged()) {
                        /* Add the new purchase to the current user */
                        if(mApp.mUser != null){
                            List<Subscription> subscriptions = mApp.mUser.getSubscriptionList();
                            if(subscriptions == null)
                                subscriptions = new ArrayList<>();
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
                                subscriptions.add(subscription);
                                mApp.mUser.setSubscriptionList(subscriptions);
                            mApp.updateUser();
                            }

                        // Play Billing refunds purchases that are not acknowledged within three
                        // days; the acknowledgement is sent by token and its result is only
                        // logged.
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
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                    }
                    // Offer cancellation now that the user is subscribed; views are touched on the UI thread only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionButton.setText(mContext.getString(R.string.cancel_subscription_label));
                        }
                    });

                }
            }});
        thread.start();
    }
    /**
     *@description: This method invoke the google play developer api to cancel the subscription.
     */
    private void cancelSubscription(Subscription subscription,int index) {
        // The progress opened here is closed by the UI step at the end of getPurchaseDetails.
        showProgress("Cancelling subscription.");
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    NetHttpTransport HTTP_TRANSPORT       = new NetHttpTransport();
                    JacksonFactory   JSON_FACTORY         = new JacksonFactory();
                    List<String>     SCOPES               = new ArrayList<>();
                    SCOPES.add("https://www.googleapis.com/auth/androidpublisher");
                    InputStream      inputStream          = getResources().openRawResource(R.raw.clientcert2);
                    GoogleCredential credential           = new GoogleCredential.Builder()
                            .setTransport(HTTP_TRANSPORT)
                            .setJsonFactory(JSON_FACTORY)
                            .setServiceAccountId("YOUR_SERVICE_ACCOUNT_ID@developer.gserviceaccount.com")
                            .setServiceAccountPrivateKeyFromP12File(inputStream)
                            .setServiceAccountScopes(SCOPES)
                            .build();
                    // Cancelling through the Developer API stops renewal, and the user keeps
                    // access until expiry.
                    new AndroidPublisher.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                            .build().purchases()
                            .subscriptions()
                            .cancel(subscription.getPackageName(), subscription.getSKU(), subscription.getPurchaseToken()).execute();
                    // Runs after the cancel on the same worker, so Play's record already shows
                    // renewal off and the status becomes "Cancel on"; the refresh starts its own
                    // thread.
                    getPurchaseDetails(subscription,index);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
