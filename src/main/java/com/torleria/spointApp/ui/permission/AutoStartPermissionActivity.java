/*
 * Shows a screen whose continue button opens the system app-details settings page for this app,
 * then routes the user once they return. The goToAppSettings flag links the two steps: the click
 * sets it, and onResume only navigates while it is true. Navigation asks AuthRepository for the
 * current user: with one, it hands off to the inherited retrieveProfileData(false); without one,
 * it opens LoginActivity and finishes.
 */
package com.torleria.spointApp.ui.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.login.LoginActivity;

import java.util.List;

import javax.inject.Inject;

public class AutoStartPermissionActivity extends BaseActivity {



    /**
     * False until the continue button is pressed, so the resume that follows onCreate does not
     * navigate; nothing in this class clears it, so every later resume navigates again.
     */
    private boolean goToAppSettings = false;


    private Context mContext;
    private static final String TAG = AutoStartPermissionActivity.class.getSimpleName();


    @Inject
    AuthRepository authRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_autostart_permission);
        mContext = AutoStartPermissionActivity.this;


        // The status bar styling is applied only on releases below M.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            Window window = getWindow();
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //dark icons
            decorView.setSystemUiVisibility(uiOptions);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        isNavigate = true;
        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAppSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (goToAppSettings) navigate();


    }


    /**
     * The flag is set before startActivity, so it is already true when the user comes back from
     * the settings page and onResume fires.
     */
    private void goToAppSettings() {
        goToAppSettings = true;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<this app's package name>" URI, which tells the details screen which
        // app to show.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


    private void navigate() {


        // A null current user means there is no signed-in session, so the user goes to login and
        // this screen is removed from the back stack.
        if (authRepository.getCurrentUser() != null) {
            retrieveProfileData(false);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }


    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY; an
     * empty result list gives false.
     */
    private static boolean isCallable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;

    }

}
