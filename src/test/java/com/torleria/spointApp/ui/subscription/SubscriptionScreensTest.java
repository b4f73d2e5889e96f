/*
 * Covers the premium screen and the subscriptions list: offering the plan, paging the tips, a buy
 * that ends unpaid, a reported paid purchase, listing stored plans with their renewal text, and
 * preselection from redirect extras. Each test signs in, stores a user through storeUser, which
 * also sets the application's mUser, and then opens the screens as a user would, from Settings
 * through the premium screen. Results are read back from the stored user record, where
 * storedSubscriptions treats a null list as empty.
 */
package com.torleria.spointApp.ui.subscription;

import static com.torleria.spointApp.ui.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.PaidInPlay;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.Subscription;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.Screens;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Spoint Premium (NewSubscriptionActivity, from Settings) and the list of the user's subscriptions
 * (SubscriptionActivity, from the premium screen's subscription status). Billing answers unpaid
 * unless the test reports a purchase; the Google Play check has no key here and always fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86_400_000L;
    private static final String PREMIUM = "spoint_premium_subscription";
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signIn("+15550101101");
    }

    /**
     * With no arguments the subscription list is left unset; otherwise the arguments go into a new
     * mutable ArrayList.
     */
    private void storeUser(Subscription... subscriptions) {
        User user = new User();
        user.setFullname("Gil Moss");
        if (subscriptions.length > 0) {
            user.setSubscriptionList(new ArrayList<>(Arrays.asList(subscriptions)));
        }
        TestSupport.storeUser(uid, user);
        // Sets mUser from the stored record before any screen is built.
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
    }

    /**
     * Builds an Android subscription bought 30 days ago that expires expiresIn ms from now; for
     * example, 30 * DAY puts the expiry 2,592,000,000 ms ahead, and the token is the SKU plus
     * "-token".
     */
    private static Subscription subscription(String sku, long expiresIn, boolean autoRenewing) {
        Subscription subscription = new Subscription();
        subscription.setSKU(sku);
        subscription.setDeviceType(Constants.ANDROID);
        subscription.setPackageName("com.torleria.spointApp");
        subscription.setPurchaseToken(sku + "-token");
        subscription.setPurchaseTime(System.currentTimeMillis() - 30 * DAY);
        subscription.setPurchaseExpireTime(System.currentTimeMillis() + expiresIn);
        subscription.setAutoRenewing(autoRenewing);
        return subscription;
    }

    /** Settings' subscription row opens the premium screen. */
    private static ActivityController<NewSubscriptionActivity> openPremium() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.subscription_container);
        ActivityController<NewSubscriptionActivity> premium = Robolectric.buildActivity(NewSubscriptionActivity.class,
                Screens.nextIntent(settings, NewSubscriptionActivity.class.getName())).setup();
        // Idles so that work started while the screen sets up has run before callers assert.
        TestSupport.idle();
        return premium;
    }

    /** The premium screen's subscription status opens the list of the user's subscriptions. */
    private static SubscriptionActivity openSubscriptions() {
        NewSubscriptionActivity premium = openPremium().get();
        // Callers store at least one subscription first, so that the status view is visible and
        // can be clicked.
        assertEquals(View.VISIBLE, premium.findViewById(R.id.subscribed).getVisibility());
        click(premium, R.id.subscribed);
        return Screens.next(premium, SubscriptionActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the item_text of the child whose left edge equals the pager's scroll offset, which
     * is the page in view; null if no child lines up.
     */
    private static String shownTip(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return text(page.findViewById(R.id.item_text));
            }
        }
        return null;
    }

    private List<Subscription> storedSubscriptions() {
        List<Subscription> list = TestSupport.loadUser(uid).getSubscriptionList();
        // A user with no subscription list reads as an empty list, so size checks need no null
        // test.
        return list == null ? new ArrayList<>() : list;
    }

    @Test
    public void thePlanIsOfferedAndTheTipsPage() {
        storeUser();
        NewSubscriptionActivity premium = openPremium().get();

        assertEquals(View.VISIBLE, premium.findViewById(R.id.plan_container).getVisibility());
        assertEquals("Subscribe Now", text(premium.findViewById(R.id.subscription_btn)));
        String[] tips = premium.getResources().getStringArray(R.array.item_subscription_tooltips);
        ViewPager pager = premium.findViewById(R.id.viewPager);
        assertEquals(tips[0], shownTip(pager));
        // Jumps without smooth scrolling, so the scroll offset is final once idling is done.
        pager.setCurrentItem(1, false);
        TestSupport.idle();
        assertEquals(tips[1], shownTip(pager));
    }

    @Test
    public void buyingEndsUnpaid() {
        storeUser();
        NewSubscriptionActivity premium = openPremium().get();

        // Billing answers unpaid, so nothing is stored and the button keeps its label.
        click(premium, R.id.subscription_btn);
        TestSupport.settle();

        assertFalse(TestSupport.loadUser(uid).isSpointPremiumSubscribed());
        assertTrue(storedSubscriptions().isEmpty());
        assertEquals("Subscribe Now", text(premium.findViewById(R.id.subscription_btn)));
    }

    @Test
    public void aPaidPurchaseIsStoredButWithoutThePlayCheckTheUserStaysUnsubscribed() throws Exception {
        storeUser();
        ActivityController<NewSubscriptionActivity> premium = openPremium();

        // Reporting a paid premium purchase stores one Android subscription with that token and
        // switches the button to "Cancel Subscription".
        PaidInPlay.report(PREMIUM, "paid-token");
        TestSupport.await(() -> storedSubscriptions().size() == 1);
        Subscription stored = storedSubscriptions().get(0);
        assertEquals(PREMIUM, stored.getSKU());
        assertEquals("paid-token", stored.getPurchaseToken());
        assertEquals(Constants.ANDROID, stored.getDeviceType());
        View button = premium.get().findViewById(R.id.subscription_btn);
        TestSupport.await(() -> text(button).equals("Cancel Subscription"));

        // Back on the screen, the purchase's expiry is asked of Google Play, which cannot be reached
        premium.pause().resume();
        // Lets the failed expiry check finish: the record stays, but the user is not premium and
        // the button reverts.
        TestSupport.settle();

        assertFalse(TestSupport.loadUser(uid).isSpointPremiumSubscribed());
        assertEquals(1, storedSubscriptions().size());
        assertEquals("Subscribe Now", text(button));
    }

    @Test
    public void subscriptionsListsTheUsersPlansAndStoresWhatTheyUnlock() {
        // 30 days with auto-renew gives "Renews on" and a visible action; 10 days without it gives
        // "Ends on" and no action.
        Subscription premium = subscription(PREMIUM, 30 * DAY, true);
        Subscription nearMe = subscription("near_me_subscription", 10 * DAY, false);
        storeUser(premium, nearMe);

        SubscriptionActivity screen = openSubscriptions();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.subscriber_header).getVisibility());
        RecyclerView list = screen.findViewById(R.id.subscriber_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The title is the SKU with underscores shown as spaces.
        assertEquals("spoint premium subscription", text(first.findViewById(R.id.item_title)));
        assertEquals("Renews on " + DateFormat.getDateInstance().format(new Date(premium.getPurchaseExpireTime())),
                text(first.findViewById(R.id.item_subtitle)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_action).getVisibility());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("near me subscription", text(second.findViewById(R.id.item_title)));
        assertEquals("Ends on " + DateFormat.getDateInstance().format(new Date(nearMe.getPurchaseExpireTime())),
                text(second.findViewById(R.id.item_subtitle)));
        assertEquals(View.GONE, second.findViewById(R.id.item_action).getVisibility());
        // Opening the list stores what the plans unlock: near-me is on, while geofence
        // notification and location history are off.
        User stored = TestSupport.loadUser(uid);
        assertTrue(stored.isNearMeSubscribed());
        assertFalse(stored.isGeofenceNotificationSubscribed() || stored.isLocationHistorySubscribed());
    }

    @Test
    public void choosingPlansWithNoProductServedEndsUnpaid() {
        // With no product served, the stored plan stays as the only one and premium stays off.
        storeUser(subscription("near_me_subscription", 10 * DAY, true));
        SubscriptionActivity screen = openSubscriptions();

        click(screen, R.id.subscription_btn);
        TestSupport.settle();

        assertEquals(1, storedSubscriptions().size());
        assertFalse(TestSupport.loadUser(uid).isSpointPremiumSubscribed());
    }

    @Test
    public void theHistoryPlanIsPreselectedOnlyWhenAsked() {
        storeUser();
        // Both redirect extras are set, each with its own key as the value; only the geofence mark
        // is shown and history stays unmarked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)
                .putExtra(Constants.REDIRECT_FOR_GEOFENCE_NOTIFICATION_SUBSCRIPTION, Constants.REDIRECT_FOR_GEOFENCE_NOTIFICATION_SUBSCRIPTION)
                .putExtra(Constants.REDIRECT_FOR_NEAR_ME_SUBSCRIPTION, Constants.REDIRECT_FOR_NEAR_ME_SUBSCRIPTION);

        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.geofence_checked).getVisibility());
        assertFalse(screen.findViewById(R.id.history_checked).getVisibility() == View.VISIBLE);
    }
}
