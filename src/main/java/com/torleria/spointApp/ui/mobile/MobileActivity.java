/*
 * Collects a phone number, checks it against the region chosen in the country picker, and opens
 * the OTP verification screen with that number. onCreate inflates the layout, and findViews wires
 * up the back arrow, the picker and the get-OTP button. A tap on the button reaches onClick, which
 * runs isValidMobile and calls getOtpOnclick only when that check passes. Both methods parse the
 * typed text with the picker's region code, so validation and the E.164 formatting agree on the
 * country.
 */
package com.torleria.spointApp.ui.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;
import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.custom.ForceUpgradeManager;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.otp.OTPVerificationActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Utilities;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;
import io.reactivex.disposables.CompositeDisposable;

public class MobileActivity extends BaseActivity {

    private static final String TAG = MobileActivity.class.getSimpleName();
    private Context mContext;
    private CompositeDisposable disposable = new CompositeDisposable();

    //UI Views
    private AppCompatTextView country_code, getOtp;
    private AppCompatEditText mobileNumber;
    private CountryCodePicker ccp;

    /**
     * Created on the first initForceUpgradeManager call and reused afterwards, so repeated checks
     * share one manager.
     */
    private ForceUpgradeManager forceUpgradeManager;


    /**
     * Selects the branch in getOtpOnclick: 0 lets the tap navigate, while any other value can at
     * most show the mandatory-number dialog.
     */
    private int mOTP_Button_State = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        isNavigate = true;
        mContext = this;

        findViews();
    }

    public void initForceUpgradeManager() {
        if (forceUpgradeManager == null) {
            forceUpgradeManager = new ForceUpgradeManager(mContext);
        }
        // Runs on every call, not only when the manager is first built.
        forceUpgradeManager.checkForceUpdateNeeded();
    }

    private void findViews() {
        AppCompatImageView imgToolbarBack = findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        });

        country_code = findViewById(R.id.country_code);
        mobileNumber = findViewById(R.id.mobile_number);
        getOtp = findViewById(R.id.get_otp);

        ccp = findViewById(R.id.ccp_country);
        // Keeps the visible code label in step with the picker; for example, choosing India shows
        // "+91".
        ccp.setOnCountryChangeListener(() -> country_code.setText(ccp.getSelectedCountryCodeWithPlus()));

        getOtp.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // System back mirrors the toolbar arrow: finish first, then the slide-out animation for
        // the closing transition.
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v == getOtp) {
            // An entry that does not parse or is not valid makes isValidMobile return false, so
            // the field gets focus and an inline error instead of navigating.
            if (isValidMobile(mobileNumber.getText().toString())) {
                getOtpOnclick();
            } else {
                mobileNumber.requestFocus();
                mobileNumber.setError(getResources().getString(R.string.provideValidNumber));
            }
        }
    }

    private void getOtpOnclick() {
        try {
            if (mOTP_Button_State == 0) {
                if (Utilities.has(mobileNumber) && !Utilities.has(mobileNumber.getText().toString())) {
                    hideProgress();
                    new AlertDialogClass(mContext, getResources().getString(R.string.mobile_number_mandatory), false, true);
                } else {
                    Common.hideSoftKeyboard(this);
                    //Intent to navigate to OTP Verification Screen
                    Intent i = new Intent(this, OTPVerificationActivity.class);
                    // The extra is the typed number in international form for the picker's
                    // region. For example, "+44" and "07700 900123" give "+447700900123", with
                    // spaces and the leading trunk zero removed.
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(mContext);
                    i.putExtra(Constants.PHONE_NUMBER, phoneUtil.format(phoneUtil.parse(mobileNumber.getText().toString(),
                            ccp.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164));
                    startActivity(i);
                }
            } else {
                if (Utilities.has(mobileNumber) && !Utilities.has(mobileNumber.getText().toString())) {
                    hideProgress();
                    new AlertDialogClass(mContext, getResources().getString(R.string.mobile_number_mandatory), false, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Validation for Mobile Number Edittext
    private boolean isValidMobile(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(mContext);
        try {
            // The region lets national forms parse, such as "07700 900123" with "GB"; text that
            // starts with its own "+code" is read by that code instead.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, ccp.getSelectedCountryNameCode());
            return phoneUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    //show the message in a snack bar
    private void showSnackBar(String msg) {
        // Anchored to the window's root content view, so it works whatever this layout's top-level
        // view is.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }
}
