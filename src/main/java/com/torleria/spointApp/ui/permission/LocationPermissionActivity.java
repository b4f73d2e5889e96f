/*
 * Presents a permissions screen with two rows, location and physical activity, each showing an
 * enable button until its permission is granted and a tick image once it is. onCreate sets both
 * rows from the current grants and opens an information pop-up. The enable buttons and the
 * remind-me-later dialog call checkPermissions and askForActivityPermission, and their outcomes
 * come back through onRequestPermissionsResult, which flips the row and shows a denial dialog on
 * refusal. Continuing stores 0 under the remind-me-later preference and runs
 * startPowerSaverIntent, which may open AutoStartPermissionActivity. Declining in the
 * remind-me-later dialog stores 1 and runs navigate. Otherwise both paths go to
 * retrieveProfileData for a signed-in Firebase user, or to LoginActivity.
 */
package com.torleria.spointApp.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import java.util.List;

public class LocationPermissionActivity extends BaseActivity {
	private static final String TAG = LocationPermissionActivity.class.getSimpleName();

	/**
	 * Request code matched in onRequestPermissionsResult for the activity-recognition prompt. It
	 * must differ from the 98080 location code so the two results can be told apart.
	 */
	private static final int PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 745;
	/**
	 * Set to true only when the user confirms the dialog shown by goToApplicationSettings.
	 */
	public boolean isAPPSettings = false;
	/**
	 * Holds this activity, assigned in onCreate. The click handlers and every dialog builder below
	 * use it.
	 */
	private Context mContext;
	/**
	 * One enable button and one tick image per row. onCreate and onRequestPermissionsResult keep
	 * each pair opposite: the button shows and the tick hides while the permission is not granted,
	 * and the reverse once it is.
	 */
	private AppCompatTextView mLocationEnable, mPhysicalEnable;
	private AppCompatImageView mLocationAction, mPhysicalAction;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_permission);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
		}
		mContext = this;
		mLocationEnable = findViewById(R.id.enable_location);
		mLocationEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkPermissions();
			}
		});
		AppCompatTextView mSettings = findViewById(R.id.goToAppSettings);
		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToAppSettings();
			}
		});
		mPhysicalEnable = findViewById(R.id.enable_physical);
		mPhysicalEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				askForActivityPermission();
			}
		});
		findViewById(R.id.permission_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Storing 0 under the remind-me-later key records that the user went on instead of
				// deferring. The decline path in redirectToRemindMeLater stores 1 under the same
				// key.
				SharedPrefs.savePref(mContext, getResources().getString(R.string.remind_me_later), 0);
				startPowerSaverIntent(mContext);
			}
		});
		findViewById(R.id.remind_me_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				redirectToRemindMeLater();
			}
		});

		mLocationAction = findViewById(R.id.location_action);
		mPhysicalAction = findViewById(R.id.physical_action);

		//Location
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Location counts as granted only when both fine and coarse are held. If either one is
			// missing, the enable button stays.
			mLocationEnable.setVisibility(View.INVISIBLE);
			mLocationAction.setVisibility(View.VISIBLE);
			mLocationAction.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_mark));
		} else {
			mLocationEnable.setVisibility(View.VISIBLE);
			mLocationAction.setVisibility(View.INVISIBLE);
			mLocationAction.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_mark));
		}

		//Physical
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
				mPhysicalEnable.setVisibility(View.INVISIBLE);
				mPhysicalAction.setVisibility(View.VISIBLE);
				mPhysicalAction.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_mark));
			} else {
				mPhysicalEnable.setVisibility(View.VISIBLE);
				mPhysicalAction.setVisibility(View.INVISIBLE);
				mPhysicalAction.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_mark));
			}
		} else {
			// Below Q, activity recognition is not a runtime permission, so there is nothing to
			// request and the row is shown as already granted.
			mPhysicalAction.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_mark));
			mPhysicalEnable.setVisibility(View.INVISIBLE);
			mPhysicalAction.setVisibility(View.VISIBLE);
		}
		isNavigate = true;
		// This runs on every onCreate, so the pop-up also reappears when the activity is
		// recreated.
		showBackgroundInfoPopUp();

	}

	/**
	 * A signed-in Firebase user goes to retrieveProfileData(false). Anyone else goes to
	 * LoginActivity, and only that path finishes this screen.
	 */
	private void navigate() {
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			hideProgress();
			retrieveProfileData(false);
		} else {
			hideProgress();
			startActivity(new Intent(LocationPermissionActivity.this, LoginActivity.class));
			overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
			finish();
		}
	}

	/**
	 * Walks Constants.POWERMANAGER_INTENTS in order and stops at the first entry that some
	 * installed activity can handle, opening AutoStartPermissionActivity; that entry itself is not
	 * launched here. Only when the last entry also fails to resolve does it fall back to the same
	 * signed-in or login branch as navigate. The context parameter is used only for resolving.
	 */
	public void startPowerSaverIntent(Context context) {
		showProgress("");
		int size = Constants.POWERMANAGER_INTENTS.size();
		int tried = 0;

		for (Intent intent : Constants.POWERMANAGER_INTENTS) {
			// tried is 1-based, so size == tried marks the last intent. For example, with 3
			// intents where none resolve, the fallback runs on the third pass.
			tried++;
			if (isCallable(context, intent)) {
				hideProgress();
				startActivity(new Intent(LocationPermissionActivity.this, AutoStartPermissionActivity.class));
				overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
				finish();
				break;
			} else if (size == tried) {
				if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					hideProgress();
					retrieveProfileData(false);
				} else {
					hideProgress();
					startActivity(new Intent(LocationPermissionActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
					finish();
				}
			}
		}
	}

	/**
	 * An intent counts as callable when the package manager lists at least one activity for it
	 * under MATCH_DEFAULT_ONLY. That flag keeps only activities in the DEFAULT category, which an
	 * implicit startActivity can reach.
	 */
	private static boolean isCallable(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}


	/**
	 * If coarse or fine location is missing, fine and coarse are requested together under 98080.
	 * Below M this does nothing.
	 */
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(LocationPermissionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(LocationPermissionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				askPermissions(LocationPermissionActivity.this, new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION}, 98080);
			}
		}
	}

	/**
	 * Prompts for ACTIVITY_RECOGNITION on Q and above when it is not yet held. Below Q, or when
	 * already granted, it returns without a prompt, so no result callback follows.
	 */
	public void askForActivityPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
						PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
			}
		}
	}

	/**
	 * Opens this app's system details page through a package URI built from its name. It is
	 * started without a result, and onResume only calls through, so the rows are not re-checked on
	 * return.
	 */
	private void goToAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
		overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
	}

	/**
	 * Shows an AlertDialogClass with the given title. On a positive answer it sets isAPPSettings
	 * and opens the same app details page for a result under code 987 on the passed activity,
	 * which is the one that receives that result.
	 */
	public void goToApplicationSettings(String title, Activity context) {
		new AlertDialogClass(context, title, false, new AlertDialogCallBack() {
			@Override
			public void positive(boolean isConfirmed) {
				isAPPSettings = true;
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
				context.startActivityForResult(intent, 987);
			}
		});
	}

	@Override
	public boolean shouldShowRequestPermissionRationale(String permission) {
		return super.shouldShowRequestPermissionRationale(permission);
	}

	/**
	 * Only grantResults[0] is read. For 98080 that is the fine-location result, because fine is
	 * first in the request array. An empty result array, as a cancelled or overlapping request
	 * delivers, changes nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any exception while updating the rows is printed and swallowed, leaving the rows as they
		// were at that point.
		try {
			if (requestCode == 98080 && grantResults.length > 0) {
				// The row first takes its granted look and is switched back below on denial. GONE
				// here, unlike the INVISIBLE used in onCreate, also removes the button's space
				// from the layout.
				mLocationEnable.setVisibility(View.GONE);
				mLocationAction.setVisibility(View.VISIBLE);
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					mLocationEnable.setVisibility(View.VISIBLE);
					mLocationAction.setVisibility(View.INVISIBLE);
					showPermissionDeniedDialog(true);
				} else {
					mLocationAction.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_mark));
				}
			} else if (requestCode == PERMISSION_REQUEST_ACTIVITY_RECOGNITION && grantResults.length > 0) {
				// The same grant-then-revert pattern as the location branch, applied to the
				// physical-activity row with the physical title on denial.
				mPhysicalEnable.setVisibility(View.GONE);
				mPhysicalAction.setVisibility(View.VISIBLE);
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					mPhysicalEnable.setVisibility(View.VISIBLE);
					mPhysicalAction.setVisibility(View.INVISIBLE);
					showPermissionDeniedDialog(false);
				} else {
					mPhysicalAction.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_tick_mark));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Requests the given permissions under requestCode through the platform
	 * Activity.requestPermissions, only on M and above. Below M permissions are granted at install
	 * time, so nothing is asked. An exception is printed and swallowed, and then no result
	 * callback arrives.
	 */
	public static void askPermissions(Activity mActivity, String[] permissionFor, int requestCode) {
		try {
			//Check Os Version
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mActivity.requestPermissions(permissionFor, requestCode);
			}
		} catch (Exception mException) {
			mException.printStackTrace();
		}
	}

	/**
	 * Shows a dialog from custom_location_deny_dialog whose title is the location or
	 * physical-activity alert text, chosen by isLocation. Both its ok and cancel controls only
	 * dismiss it.
	 */
	private void showPermissionDeniedDialog(boolean isLocation) {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.custom_location_deny_dialog, null);
			dialogBuilder.setView(dialogView);

			AppCompatTextView tooltip_title = dialogView.findViewById(R.id.tooltip_title);
			if (isLocation) {
				tooltip_title.setText(mContext.getString(R.string.alert_location_title));
			} else {
				tooltip_title.setText(mContext.getString(R.string.alert_physical_title));
			}

			AppCompatTextView okConfirmation = dialogView.findViewById(R.id.ok_btn);
			AppCompatImageView cancelConfirmation = dialogView.findViewById(R.id.cancel_btn);
			// Not cancelable, so back presses and outside touches leave it open; the two controls
			// are the only way to close it.
			dialogBuilder.setCancelable(false);
			final AlertDialog dialog = dialogBuilder.show();
			// A transparent window background lets the inflated layout's own shape show instead of
			// the default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			okConfirmation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			cancelConfirmation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

		} catch (Exception mException) {
			mException.printStackTrace();
		}
	}

	/**
	 * Asks whether to defer the permissions. OK retries both requests. Cancel stores 1 under the
	 * remind-me-later key and leaves through navigate.
	 */
	private void redirectToRemindMeLater() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.custom_remind_me_later_dialog, null);
			dialogBuilder.setView(dialogView);

			AppCompatTextView ok_btn = dialogView.findViewById(R.id.ok_btn);
			AppCompatTextView cancel_btn = dialogView.findViewById(R.id.cancel_btn);
			dialogBuilder.setCancelable(false);
			final AlertDialog dialog = dialogBuilder.show();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each call checks its own permission first, so only the missing ones are
					// prompted for.
					checkPermissions();
					askForActivityPermission();
					dialog.cancel();
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPrefs.savePref(mContext, getResources().getString(R.string.remind_me_later), 1);
					navigate();
					dialog.cancel();
				}
			});

		} catch (Exception mException) {
			mException.printStackTrace();
		}
	}

	/**
	 * Reuses the add-friends dialog layout as a one-button notice. The message and cancel image
	 * are hidden, and the button is relabelled with the continue text and only dismisses the
	 * dialog.
	 */
	private void showBackgroundInfoPopUp() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.custom_add_friends_dialog, null);
			dialogBuilder.setView(dialogView);

			AppCompatTextView tooltip_title = dialogView.findViewById(R.id.tooltip_title);
			tooltip_title.setText(mContext.getString(R.string.background_popup_title));
			AppCompatTextView tooltip_message = dialogView.findViewById(R.id.tooltip_message);
			tooltip_message.setVisibility(View.GONE);
			AppCompatTextView add_friend_btn = dialogView.findViewById(R.id.add_friend_btn);
			add_friend_btn.setText(mContext.getString(R.string.continue_label));
			AppCompatImageView add_friend_cancel_btn = dialogView.findViewById(R.id.add_friend_cancel_btn);
			add_friend_cancel_btn.setVisibility(View.GONE);
			// Not cancelable, so the continue button is the only way to close the notice.
			dialogBuilder.setCancelable(false);
			final AlertDialog dialog = dialogBuilder.show();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			add_friend_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			add_friend_cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

		} catch (Exception mException) {
			mException.printStackTrace();
		}
	}
}
