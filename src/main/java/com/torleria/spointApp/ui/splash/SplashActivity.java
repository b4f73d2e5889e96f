/*
 * Splash screen that asynchronously fetches the Firebase instance token into a static field,
 * resets the database mode preference and calls Constants.setupDB, reads an optional serialized
 * push notification from the launching intent, then picks the next screen. With a signed-in user
 * from the injected AuthRepository it loads profile data and resets the showPermission preference.
 * With no signed-in user it opens RegistrationActivity and finishes. A separate permission check
 * sends the user to LocationPermissionActivity when activity recognition (Q and above) or either
 * location permission is missing.
 */
package com.torleria.spointApp.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.ui.registration.RegistrationActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

import javax.inject.Inject;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Set by SplashActivity_MembersInjector; navigate dereferences it, so super.onCreate, which
     * runs injection, must come first in onCreate.
     */
    @Inject
    AuthRepository authRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception in the setup below is printed and swallowed, and if it comes before
        // navigate() the splash stays on screen with no next screen.
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Lets the window extend past the system bar limits so the splash fills the whole
                // display.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            //update firebase token
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // Written only on success; a failed request leaves mToken unchanged,
                            // and navigation below does not wait for this callback.
                            SpointApplication.mToken = instanceIdResult.getToken();
                            Log.e("newToken", "token received");
                        }
                    });

            // MODE_DB is reset to 0 on every launch, ahead of Constants.setupDB.
            SharedPrefs.savePref(SplashActivity.this, Constants.MODE_DB, 0);
            Constants.setupDB();

            try {
                // hasExtra does not guarantee a non-null extras bundle, and the inner catch keeps
                // a wrongly typed extra (ClassCastException) from stopping navigation.
                if (this.getIntent().hasExtra("notification") && this.getIntent().getExtras() != null) {
                    notification = (PushNotification) this.getIntent().getExtras().getSerializable("notification");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isNavigate = true;

            navigate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a current user, profile loading is started and this activity is not finished here.
     * Otherwise both branches start RegistrationActivity whatever first_time_user holds, slide it
     * in, and finish so Back does not return to the splash.
     */
    private void navigate() {
        if (authRepository.getCurrentUser() != null) {
            retrieveProfileData(true);
            SharedPrefs.savePref(SplashActivity.this, getResources().getString(R.string.showPermission), 0);
            return;
        } else if (SharedPrefs.loadPref(SplashActivity.this, getResources().getString(R.string.first_time_user), 0) == 0) {
            startActivity(new Intent(SplashActivity.this, RegistrationActivity.class));
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            finish();
            return;
        } else {
            startActivity(new Intent(SplashActivity.this, RegistrationActivity.class));
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            finish();
            return;
        }
    }


    /**
     * Runtime checks apply only from M; below that, profile loading starts directly. Activity
     * recognition is checked only from Q. Example: on Q with both location permissions granted but
     * activity recognition denied, the first branch opens LocationPermissionActivity and finishes.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionStateActivity = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACTIVITY_RECOGNITION);
            int permissionStateLocationC = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionStateLocationF = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (permissionStateActivity != PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, LocationPermissionActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                } else if (permissionStateLocationC != PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, LocationPermissionActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                } else if (permissionStateLocationF != PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, LocationPermissionActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                } else {
                    retrieveProfileData(true);
                }
            } else if (permissionStateLocationC != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, LocationPermissionActivity.class));
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                finish();
            } else if (permissionStateLocationF != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, LocationPermissionActivity.class));
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                finish();
            } else {
                retrieveProfileData(true);
            }
        } else {
            retrieveProfileData(true);
        }
    }


}
