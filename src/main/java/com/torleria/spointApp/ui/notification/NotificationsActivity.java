/*
 * Shows the notification screen as three swipeable tabs backed by a ViewPager and a TabLayout.
 * onCreate reads the optional SCREEN_TITLE extra first, and init then uses it to choose the
 * starting tab after building the toolbar, pager and tabs. The toolbar back icon and the system
 * back press both close the screen with the same slide animation. Only the back press also sets
 * the current user's unread notification count to zero and saves the user.
 */
package com.torleria.spointApp.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.NotificationsPagerAdapter;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;

public class NotificationsActivity extends BaseActivity {
    private static final String TAG = NotificationsActivity.class.getSimpleName();

    // Activity Components
    private Context mContext;
    private ViewPager mNotificationsPager;
    private NotificationsPagerAdapter mNotificationsPagerAdapter;
    
    // Shared Data
    private String mScreenTitle;
    /**
     * Tab labels by pager position: 0 Geofence, 1 Follow, 2 Group. The indexes passed to
     * setCurrentItem in init depend on this order.
     */
    private CharSequence mTitles[] = {"Geofence", "Follow", "Group"};
    private TabLayout mNotificationsTabs;

    public String mCurrentUserId = null;
    private SpointApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        mContext = this;
        mApp = SpointApplication.getInstance();

        // Read before init() runs, because init picks the starting tab from mScreenTitle.
        if(getIntent().hasExtra(Constants.SCREEN_TITLE)) {
            if(getIntent().getExtras() != null) {
                mScreenTitle = getIntent().getExtras().getString(Constants.SCREEN_TITLE);
            }
        }
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        Log.d("toolbar", ""+toolbar);
        // The built-in action bar title is switched off so that only the custom title TextView
        // inside the toolbar shows text.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
        }
        AppCompatTextView mToolbarTitle = toolbar.findViewById(R.id.title);
        mToolbarTitle.setText(getResources().getString(R.string.notifications));
        AppCompatImageView mToolbarIcon = toolbar.findViewById(R.id.imgToolbarBack);
        // This path finishes without resetting the unread count, unlike onBackPressed.
        mToolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        });
        mToolbarIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_back_icon));
        // The page count of 3 matches the three entries in mTitles.
        mNotificationsPagerAdapter = new NotificationsPagerAdapter(
                getSupportFragmentManager(), mTitles, 3);
        mNotificationsPager = findViewById(R.id.notificationPager);
        mNotificationsPager.setAdapter(mNotificationsPagerAdapter);
        mNotificationsTabs =  findViewById(R.id.notificationTabs);
        mNotificationsTabs.setVisibility(View.VISIBLE);
        mNotificationsTabs.setupWithViewPager(mNotificationsPager);
        // With three pages and a limit of 2, every page stays within range of the current one, so
        // all three fragments are kept alive while the user switches tabs.
        mNotificationsPager.setOffscreenPageLimit(2);
        // A FOLLOWER_REQUEST title, matched case-insensitively, opens tab 1 (Follow), and any
        // other non-null title opens tab 2 (Group). Without the extra, the pager stays on tab 0
        // (Geofence).
        if(mScreenTitle!=null) {
            if (mScreenTitle.equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST)) {
                mNotificationsPager.setCurrentItem(1);
            } else {
                mNotificationsPager.setCurrentItem(2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reset runs only when the application already holds a user, and updateUser stores the
        // zeroed count.
        if(mApp.mUser!=null) {
            mApp.mUser.setUnreadNotification(0);
            mApp.updateUser(mApp.mUser);
        }
        this.finish();
        ((Activity) mContext).overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }
}
