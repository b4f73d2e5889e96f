/*
 * Hosts a three-tab pager of suggestions, followers and following for one user, who comes from an
 * intent extra or from the signed-in user. onCreate reads the user id and an optional screen title
 * from the intent. init then builds the toolbar and passes the id to ContactsPagerAdapter. The
 * screen title only picks which tab opens first. The toolbar shows the selected user's name when
 * SpointApplication holds one.
 */
package com.torleria.spointApp.ui.friend;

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
import com.torleria.spointApp.adapter.ContactsPagerAdapter;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;

public class ContactsActivity extends BaseActivity {

	private static final String TAG = ContactsActivity.class.getSimpleName();

	private Context mContext;
	private ContactsPagerAdapter adapter;
	private TabLayout tabs;
	private ViewPager pager;
	/**
	 * Tab labels in page order; the adapter is told there are three pages to match.
	 */
	private CharSequence[] mTitles = {"Suggestions", "Followers", "Following"};

	public String mCurrentUserId = null;
	private String mScreenTitle;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		mContext = this;

		// An explicit userid extra wins, and the signed-in user from mApp is only a fallback. The
		// id stays null if neither is present.
		mCurrentUserId = null;
		if (getIntent().hasExtra("userid") && getIntent().getExtras() != null) {
			mCurrentUserId = getIntent().getExtras().getString("userid");
		}

		if (getIntent().hasExtra(Constants.SCREEN_TITLE) && getIntent().getExtras() != null) {
			mScreenTitle = getIntent().getExtras().getString(Constants.SCREEN_TITLE);
		}

		if (mCurrentUserId == null && mApp != null && mApp.mUser != null) {
			mCurrentUserId = mApp.mUser.getId();
		}

		// Read from a static field on SpointApplication, independently of the userid extra, so the
		// title and the listed id can come from different sources.
		user = SpointApplication.mSelectedUser;

		init();
	}

	private void init() {

		if (Build.VERSION.SDK_INT < 23) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setTitle("");
		}
		AppCompatTextView title = toolbar.findViewById(R.id.title);
		// Default title, replaced below by the selected user's name in camel case when one is set.
		title.setText(getResources().getString(R.string.friends));

		if (user != null) {
			title.setText(User.toCamelCase(user.getFullname()));
		}

		AppCompatImageView back = toolbar.findViewById(R.id.imgToolbarBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
			}
		});

		back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_back_icon));

		adapter = new ContactsPagerAdapter(getSupportFragmentManager(), mTitles, 3, mCurrentUserId, mContext);
		pager = findViewById(R.id.contactsPager);
		pager.setAdapter(adapter);
		tabs = findViewById(R.id.contactsTabs);
		tabs.setVisibility(View.VISIBLE);
		tabs.setupWithViewPager(pager);
		// A limit of 2 on either side of any page covers all three tabs, so every page stays alive
		// while switching.
		pager.setOffscreenPageLimit(2);

		// With no screen title the pager stays on page 0, Suggestions. A title equal to the
		// followers path, compared ignoring case, opens page 1. Any other title opens page 2,
		// Following.
		if (mScreenTitle != null) {
			if (mScreenTitle.equalsIgnoreCase(Constants.FIREBASE_FOLLOWERS_PATH)) {
				pager.setCurrentItem(1);
			} else {
				pager.setCurrentItem(2);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Matches the toolbar back icon: finish, then the left-in, right-out animation.
		finish();
		overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
	}
}
