/*
 * Runs the settings screen, where each row either opens another screen or changes a setting. The
 * location switch writes to the shared application user (mApp.mUser) and pushes it with
 * updateUser. The isTouched flag links the switch's touch listener to its checked-change listener,
 * so only changes the user makes are saved. Two reusable bottom sheets pick the map style and the
 * default start tab. The map style is kept in shared preferences as 0, 1 or 2, and the start tab
 * is kept on the user as 0 or 2. Logout tears down geofences, the token, the session and local
 * data in a fixed order, then restarts at the splash screen.
 */
package com.torleria.spointApp.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.block.BlockUserActivity;
import com.torleria.spointApp.ui.editProfile.EditProfileActivity;
import com.torleria.spointApp.ui.favorite.FavouriteActivity;
import com.torleria.spointApp.ui.geofence.geofenceMember.GeofenceMembersActivity;
import com.torleria.spointApp.ui.group.groupLocationSharing.GroupLocationSharingActivity;
import com.torleria.spointApp.ui.linkAccount.LinkAccountActivity;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.nearme.NearByUsersActivity;
import com.torleria.spointApp.ui.splash.SplashActivity;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Log;
import com.torleria.spointApp.utils.SharedPrefs;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Most rows are wired in init. The navigation helpers near the end each push one screen on top of
 * this one, and logout ends the whole task.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Filled by SettingsActivity_MembersInjector.injectAuthRepository before onCreate runs. logout
     * uses it only to sign out.
     */
    @Inject
    AuthRepository authRepository;

    /**
     * Set to this in onCreate. The listeners use it as the Context, and some cast it back to
     * Activity for transitions.
     */
    private Context mContext;
    private static final String TAG = "SettingsActivity";
    // Set when the user touches the switch, so only user changes update the location setting
    private Boolean isTouched = false;

    /**
     * init runs before setLink. Each one catches and prints its own exceptions, so a failure in
     * init does not stop the link from being set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mContext = this;
        isNavigate = false;

        init();

        setLink();


    }

    /**
     * Shows the site address as a tappable HTML anchor. LinkMovementMethod is what turns a tap
     * into opening the href. Without it, the underlined text is drawn but tapping it does nothing.
     */
    private void setLink() {
        try {
            AppCompatTextView linkTextView = findViewById(R.id.link_spoint);
            linkTextView.setClickable(true);
            linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String text = "<a href='https://locator.example/'> <u> www.locator.example </u></a>";
            linkTextView.setText(Html.fromHtml(text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything here runs inside one try block. If any findViewById result is null or any step
     * throws, the listeners further down are never attached, and the error is only printed.
     */
    private void init() {
        try {
            // The user can be missing here. In that case the screen is asked to close with the
            // same backward slide used by the back arrow.
            if (mApp.mUser == null) {

                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The built-in title is blanked so that only the custom title view inside the toolbar
            // shows text.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setTitle("");
            }
            AppCompatTextView toolBarTitle = toolbar.findViewById(R.id.title);
            toolBarTitle.setText(getResources().getString(R.string.more));

            RelativeLayout logoutContainer = findViewById(R.id.logout_container);
            AppCompatImageView imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);


            // Behaves the same as onBackPressed: the screen closes with a slide back to the left.
            imgToolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                }
            });

            logoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation before logging out. Only the second callback does
                    // anything: it calls logout. The first callback is empty.
                    AlertDialogClass alertDialogClass = new AlertDialogClass(mContext, "Do you want to logout?", "No", "Yes", true, false, new AlertDialogCallBack() {
                        @Override
                        public void positive(boolean positive) {

                        }
                    }, new AlertDialogCallBack() {
                        @Override
                        public void positive(boolean positive) {
                            logout();
                        }
                    }, true);

                }
            });

            RelativeLayout favourite_container = findViewById(R.id.favourite_container);
            favourite_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SettingsActivity.this, FavouriteActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            });

            SwitchCompat mSwitch_btn = findViewById(R.id.switch_location_settings);

            // Sets the starting position before any listener is attached, so this setChecked call
            // cannot trigger a save. A missing user shows as off.
            if (mApp.mUser != null && mApp.mUser.isLocationOn()) {
                mSwitch_btn.setChecked(true);
            } else {
                mSwitch_btn.setChecked(false);
            }

            // Returns false so the touch still reaches the switch and toggles it as usual. The
            // only side effect is flagging the coming change as user-made.
            mSwitch_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    isTouched = true;
                    return false;
                }
            });

            mSwitch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The flag is cleared on first use, so a later setChecked from code is
                    // ignored. For example, touch then toggle on gives isTouched true, then
                    // setLocationOn(true) and updateUser, then isTouched false again.
                    if (isTouched) {
                        isTouched = false;
                        mApp.mUser.setLocationOn(mSwitch_btn.isChecked());
                        mApp.updateUser();
                    }
                }
            });

            RelativeLayout privacy_container = findViewById(R.id.privacy_container);


            privacy_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW hands the page to whichever app handles web links. This listener
                    // runs outside init's try block, so startActivity failing with no such app is
                    // not caught here.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://locator.example/privacy-policy/"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            });

            RelativeLayout terms_container = findViewById(R.id.terms_container);

            terms_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://locator.example/terms-condition/"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                }
            });

            // These two rows open the bottom sheets built further down: default_container opens
            // the start-tab sheet and map_mode_container opens the map-style sheet.
            RelativeLayout defaultContainer = findViewById(R.id.default_container);
            RelativeLayout mapModeContainer = findViewById(R.id.map_mode_container);

            findViewById(R.id.block_users_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blockUsers();
                }
            });
            findViewById(R.id.link_account_settings_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redirectToLinkAccountActivity();
                }
            });
            findViewById(R.id.set_location_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLocationsSettings();
                }
            });
            findViewById(R.id.group_location_sharing_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToGroupLocationSharing();
                }
            });
            findViewById(R.id.set_geofence_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setGeofenceForOthersSettings();
                }
            });
            findViewById(R.id.account_settings_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProfile();
                }
            });
            findViewById(R.id.near_me_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nearMeActivity();
                }
            });

            RelativeLayout subscriptionContainer = findViewById(R.id.subscription_container);

            subscriptionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is this activity, so the cast to Activity always holds.
                    Intent intent = new Intent(mContext, NewSubscriptionActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    Common.hideSoftKeyboard(((Activity) mContext));
                }
            });

            // The sheet is built once and then shown again on each tap. Card highlights set in it
            // therefore stay in place between openings.
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.SheetDialog);

            bottomSheetDialog.setContentView(R.layout.map_bottomsheet_content);
            // design_bottom_sheet is the Material container that wraps the content. Making it
            // transparent leaves only the content layout's own background visible.
            View bottomSheetInternal = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent);


            final RelativeLayout cancelButton = bottomSheetInternal.findViewById(R.id.map_types_cancel);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.cancel();
                }
            });

            // setCancelable(true) runs after show, so the user can close the sheet by tapping
            // outside it or pressing back.
            mapModeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.show();
                    bottomSheetDialog.setCancelable(true);
                }
            });

            final RelativeLayout standardStyleCard = bottomSheetInternal.findViewById(R.id.standard_card_view);
            final RelativeLayout retroStyleCard = bottomSheetInternal.findViewById(R.id.retro_card_view);
            final RelativeLayout nightStyleCard = bottomSheetInternal.findViewById(R.id.night_card_view);
            final AppCompatImageView standardMode = bottomSheetInternal.findViewById(R.id.standard_mode);
            final AppCompatImageView retroMode = bottomSheetInternal.findViewById(R.id.retro_mode);
            final AppCompatImageView nightMode = bottomSheetInternal.findViewById(R.id.night_mode);

            // Each of the three mode handlers saves its code under the display_setting key: 0 for
            // standard, 1 for retro, 2 for night. It then gives the chosen card the map_style_bg
            // background, resets the other two to map_normal_style, and closes the sheet.
            standardMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.display_setting), 0);
                    standardStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                    retroStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                    nightStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                    bottomSheetDialog.cancel();
                }
            });

            retroMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.display_setting), 1);
                    retroStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                    standardStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                    nightStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                    bottomSheetDialog.cancel();
                }
            });

            nightMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.display_setting), 2);
                    nightStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                    standardStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                    retroStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                    bottomSheetDialog.cancel();
                }
            });


            // Highlights the card for the saved mode, with 0 passed as the default. For example, a
            // saved 1 selects the retro branch, so the retro card gets map_style_bg. A value other
            // than 0, 1 or 2 matches no branch and leaves the cards as the layout drew them.
            int mapMode = SharedPrefs.loadPref(mContext, getResources().getString(R.string.display_setting), 0);

            if (mapMode == 2) {
                nightStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                standardStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                retroStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));

            } else if (mapMode == 0) {
                standardStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                nightStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                retroStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));

            } else if (mapMode == 1) {
                standardStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                nightStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_normal_style));
                retroStyleCard.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
            }


            // A second sheet built the same way, for choosing which tab the app opens on.
            final BottomSheetDialog bottomSheetDialog2 = new BottomSheetDialog(mContext, R.style.SheetDialog);

            bottomSheetDialog2.setContentView(R.layout.default_landing_bottomsheet_content);
            View bottomSheetInternal2 = bottomSheetDialog2.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal2.setBackgroundResource(android.R.color.transparent);


            final RelativeLayout cancelButton2 = bottomSheetInternal2.findViewById(R.id.map_types_cancel);

            cancelButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog2.cancel();
                }
            });

            defaultContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog2.show();
                    bottomSheetDialog2.setCancelable(true);
                }
            });

            final RelativeLayout nearMeTabContainer = bottomSheetInternal2.findViewById(R.id.near_me_tab_container);
            final RelativeLayout homeMeTabContainer = bottomSheetInternal2.findViewById(R.id.home_me_tab_container);

            // Near-me stores 2 and home stores 0 through saveDefaultLauncher. Each handler clears
            // the other container's background so only one appears selected. Unlike the map-style
            // handlers, these do not close the sheet.
            nearMeTabContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nearMeTabContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                    homeMeTabContainer.setBackground(null);
                    saveDefaultLauncher(2);
                }
            });

            homeMeTabContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeMeTabContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                    nearMeTabContainer.setBackground(null);
                    saveDefaultLauncher(0);
                }
            });

            // Reads the start tab from the user rather than from preferences. Any value other than
            // 2 or 0 leaves both containers unhighlighted.
            if (mApp.mUser.getDefaultLauncher() == 2) {
                nearMeTabContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                homeMeTabContainer.setBackground(null);

            } else if (mApp.mUser.getDefaultLauncher() == 0) {
                homeMeTabContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_style_bg));
                nearMeTabContainer.setBackground(null);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the chosen start tab on the current user and pushes the update. It starts no
     * activity. It needs mApp.mUser to be non-null.
     */
    private void saveDefaultLauncher(int launchTab) {


        mApp.mUser.setDefaultLauncher(launchTab);
        mApp.updateUser();

    }

    /**
     * Matches the toolbar back arrow: close the screen and play the reverse slide.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    /**
     * This and the helpers below each start one target screen with a forward slide. None of them
     * finishes this screen, so pressing back returns here.
     */
    private void nearMeActivity() {
        Intent intent = new Intent(this, NearByUsersActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    private void editProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }


    private void blockUsers() {
        Intent intent = new Intent(this, BlockUserActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    private void setLocationsSettings() {
        Intent intent = new Intent(this, SetLocationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    private void redirectToLinkAccountActivity() {
        Intent intent = new Intent(this, LinkAccountActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    private void navigateToGroupLocationSharing() {
        Intent intent = new Intent(this, GroupLocationSharingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    private void setGeofenceForOthersSettings() {
        Intent intent = new Intent(this, GeofenceMembersActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    /**
     * Order matters. Geofences are removed and location sharing is turned off, then removing the
     * device token pushes the user once more, before signOut. The in-memory user is dropped only
     * after that. Clearing mUser earlier would throw at setLocationOn.
     */
    private void logout() {
        // Any exception in the teardown falls through to the catch block. The catch still sends
        // the user to the splash screen, so logout always leaves this screen.
        try {
            if (mApp != null) {
                SpointApplication.removeGeofences(mContext);
                // Location is turned off on the user before the token is removed, so the write
                // that removes the token also saves location as off.
                mApp.mUser.setLocationOn(false);
                // Writes the whole user with the token blanked; updateUser would put the token back.
                mApp.removeDeviceToken();
                authRepository.signOut();
                // This clears every preference, including the display_setting map mode saved by
                // this screen.
                SharedPrefs.clearAllSharedPrefs(this);

                // Dropping the user and the cached contacts has to come after the steps above,
                // because they still read mApp.mUser.
                if (mApp.mUser != null) {
                    mApp.mUser = null;
                    SpointApplication.localContacts = new ArrayList<>();
                }
                mApp.clearApplicationData();

                Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                // pressing back on the splash screen cannot return to settings or any screen
                // behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            // Uses the same restart as the normal path, even if signOut or the data clearing
            // stopped partway through.
            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
    }
}
