package com.torleria.spointApp.di;

import com.torleria.spointApp.ui.chooseGenderDOB.ChooseGenderDOBActivity;
import com.torleria.spointApp.ui.linkAccount.LinkAccountActivity;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.mobile.MobileActivity;
import com.torleria.spointApp.ui.otp.OTPVerificationActivity;
import com.torleria.spointApp.ui.permission.AutoStartPermissionActivity;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.ui.permission.DefaultLaunchActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.ui.registration.RegistrationActivity;
import com.torleria.spointApp.ui.splash.SplashActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * The activities, services and receivers that get injected.
 */
@Module
public abstract class ActivityBuildersModule {

    @ContributesAndroidInjector
    abstract ChooseGenderDOBActivity contributeChooseGenderDOBActivity();

    @ContributesAndroidInjector
    abstract LinkAccountActivity contributeLinkAccountActivity();

    @ContributesAndroidInjector
    abstract LoginActivity contributeLoginActivity();

    @ContributesAndroidInjector
    abstract MobileActivity contributeMobileActivity();

    @ContributesAndroidInjector
    abstract OTPVerificationActivity contributeOTPVerificationActivity();

    @ContributesAndroidInjector
    abstract AutoStartPermissionActivity contributeAutoStartPermissionActivity();

    @ContributesAndroidInjector
    abstract ContactPermissionActivity contributeContactPermissionActivity();

    @ContributesAndroidInjector
    abstract DefaultLaunchActivity contributeDefaultLaunchActivity();

    @ContributesAndroidInjector
    abstract LocationPermissionActivity contributeLocationPermissionActivity();

    @ContributesAndroidInjector
    abstract RegistrationActivity contributeRegistrationActivity();

    @ContributesAndroidInjector
    abstract SplashActivity contributeSplashActivity();
}
