/*
 * Compares the installed versionCode with the minimum_version_code integer resource. When the
 * installed version is lower, it shows a one-button dialog whose OK press opens this app's page
 * through a market URI.
 */
package com.torleria.spointApp.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torleria.spointApp.R;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;

/**
 * Asks the user to update when the installed version is below the minimum_version_code setting.
 */
public class ForceUpgradeManager {

    private final Context context;

    public ForceUpgradeManager(Context context) {
        this.context = context;
    }

    public void checkForceUpdateNeeded() {
        int installed;
        try {
            // Reads versionCode from the package info of the app's own package.
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method returns without showing anything.
            return;
        }
        if (installed < context.getResources().getInteger(R.integer.minimum_version_code)) {
            // The four-argument AlertDialogClass form passes showNegative false and cancelable
            // true. There is a single OK button, and the user can still dismiss the dialog without
            // updating.
            new AlertDialogClass(context, context.getString(R.string.update_required), false, new AlertDialogCallBack() {
                @Override
                public void positive(boolean isConfirmed) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                }
            });
        }
    }
}
