/*
 * Asks for the contacts permission and then sends the user to LocationPermissionActivity unless
 * both coarse and fine location are already granted. Once every permission is in place, navigate
 * waits 100 ms and then checks the Firebase session, continuing to retrieveProfileData(false) or
 * to LoginActivity. The cancel button skips the contacts request and runs only the location check.
 * If contacts is denied with "don't ask again", a dialog offers the system settings page. The
 * isAPPSettings flag makes onResume run checkPermissions again after the user returns from that
 * page.
 */
package com.torleria.spointApp.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.login.LoginActivity;

public class ContactPermissionActivity extends BaseActivity {

    /**
     * Used only in navigate's no-session branch.
     */
    private Intent intent;
    /**
     * Set when the user accepts the settings dialog, then cleared and acted on in the next
     * onResume.
     */
    public  boolean isAPPSettings = false;
    private Context mContext;
    private static final String TAG = ContactPermissionActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_permission);

        mContext = this;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //dark icons
            decorView.setSystemUiVisibility(uiOptions);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        isNavigate = true;
        this.findViewById(R.id.contact_permission_ok).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

        this.findViewById(R.id.contact_permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel skips READ_CONTACTS and applies the same location routing as
                // checkPermissions: a missing coarse or a missing fine permission leads to the
                // location screen, and only with both granted does it call navigate.
                int coarseLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int fineLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                    Intent locationIntent = new Intent(ContactPermissionActivity.this, LocationPermissionActivity.class);
                    startActivity(locationIntent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                } else if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                    Intent locationIntent = new Intent(ContactPermissionActivity.this, LocationPermissionActivity.class);
                    startActivity(locationIntent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                } else {
                    navigate();
                }

            }
        });

    }


    private void navigate() {
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the session check runs there 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                if (firebaseAuth.getCurrentUser() != null) {
                    Log.i(TAG, "Session  exists");
                    // The photo URL is only logged; it does not change which screen comes next.
                    if (firebaseAuth.getCurrentUser().getPhotoUrl() == null) {
                        Log.i(TAG, "Photo uri is null");
                    } else {
                        Log.i(TAG, "Profile photo is: " + firebaseAuth.getCurrentUser().getPhotoUrl());
                    }


                    retrieveProfileData(false);

                } else {
                    // No current Firebase user, so the user is sent to login and this screen
                    // finishes.
                    Log.i(TAG, "Session has expired");
                    intent = new Intent(ContactPermissionActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                }
            }
        }, 100);
    }


    private void checkPermissions() {
        // Below M, permissions are granted at install time, so there is nothing to ask and the
        // code goes straight to navigate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int contactPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);

            int coarseLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);

            int fineLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);

            // Contacts is checked first; request code 98080 is the value
            // onRequestPermissionsResult matches to handle this request's answer.
            if (contactPermission != PackageManager.PERMISSION_GRANTED) {

                askPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 98080);
            } else {
                // With contacts granted, for example coarse granted and fine denied, the second
                // branch opens the location screen; only with both granted does navigate run.
                if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(ContactPermissionActivity.this, LocationPermissionActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                } else if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(ContactPermissionActivity.this, LocationPermissionActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                }else {
                    navigate();
                }

            }

        } else {
            navigate();
        }
    }



    /**
     * Shows a non-cancelable-style AlertDialogClass with the given message. Its positive callback
     * sets isAPPSettings and opens this app's details page. The user's return is handled by
     * onResume through that flag rather than by request code 987.
     */
    public void goToApplicationSettings(String msg, final Activity context) {
        new AlertDialogClass(context, msg, false, new AlertDialogCallBack() {
            @Override
            public void positive(boolean retryFlag) {
                isAPPSettings = true;
                // Parses "package:" plus the package name into the URI the details settings action
                // reads.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, 987);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });

    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the contacts request is handled. The code reads permissions[0] and grantResults[0]
        // as that single permission; an interrupted request delivers empty arrays and is ignored.
        if (requestCode == 98080 && grantResults.length > 0) {//Contact READ_CONTACTS

            // Both location states are read once here and used by the denied branch and the
            // granted branch.
            int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                // In this branch only the dialog is shown; the user does not move on until they
                // come back from settings.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {//When user selected never ask again
                    if (permissions[0].equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
                        goToApplicationSettings(getResources().getString(R.string.contact_permissions), this);
                    }
                } else {

                    // Contacts was denied but can still be asked for later, so the flow moves on
                    // to the location check anyway.
                    if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(this, LocationPermissionActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the current task when the
                        // location screen starts, which removes this activity even though finish()
                        // is not called in this branch.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    } else if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(this, LocationPermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        finish();
                    }else {
                        navigate();
                    }

                }
            } else {
                // Granted: both coarse and fine location are checked before moving on.
                if (coarseLocation != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(ContactPermissionActivity.this, LocationPermissionActivity.class));
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    finish();
                }else {
                    navigate();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the re-check, so later resumes that do not follow a settings
        // visit do nothing here.
        if (isAPPSettings) {
            isAPPSettings = false;
            checkPermissions();
        }
    }

    /**
     * Requests the permissions only on M and above; below M no request is made and no result
     * callback follows. Any exception is printed and not rethrown.
     */
    public static void askPermissions(Activity context, String[] permission, int requestCode) {
        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.requestPermissions(permission, requestCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
