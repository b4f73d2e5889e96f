/*
 * Lets a signed-in user link or unlink Google, Facebook and phone sign-in on their account, using
 * one switch per provider. The three switches share the isTouched flag: a touch sets it and the
 * checked-change listener acts only when it is set, so the code's own setChecked calls, which
 * restore a switch after a failure or cancel, start nothing. Google goes through a sign-in intent
 * and onActivityResult, Facebook goes through the layout's LoginButton and mCallbackManager, and
 * phone goes through a bottom sheet that collects a number and a six-digit code. Each path ends in
 * authRepository.linkWithCredential or unlink, run on the io scheduler and observed on the main
 * thread. On success the matching flag on mApp.mUser is stored with mApp.updateUser, and on error
 * the switch is flipped back.
 */
package com.torleria.spointApp.ui.linkAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.DonutProgress;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Utilities;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class LinkAccountActivity extends BaseActivity {
    private static final String TAG = "LinkAccountActivity";
    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to pick the Google path
     * and hands every other request code to mCallbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    @Inject
    AuthRepository authRepository;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    private SwitchCompat google_switch_btn;
    private SwitchCompat fb_switch_btn;
    private SwitchCompat phone_switch_btn;
    /**
     * Collects every link and unlink subscription so that onDestroy can dispose all of them at
     * once.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private Context mContext;
    private BottomSheetDialog bottomSheetDialog;
    private CountryCodePicker ccp;
    private DonutProgress countDownProgress;
    /**
     * Six one-character code fields; the submit handler joins them in index order to build the
     * verification code.
     */
    private AppCompatEditText[] otpETs = new AppCompatEditText[6];
    /**
     * Set by onCodeSent and combined with the typed code in the submit handler to build the phone
     * credential.
     */
    private String mVerificationId;
    /**
     * Number in E.164 form, set only after the Get OTP handler has validated and formatted the
     * input; while it is null, sign() only hides the progress dialog.
     */
    private String mPhoneNumber;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Token from the last onCodeSent; sign() passes it so that a resend is treated as a forced
     * resend of the code.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private LinearLayout otp_main_container;
    private AppCompatTextView get_otp;
    private int status = 0;
    /**
     * Rebuilt by each setUpBottomSheetDialog call, started by otpSent and stopped by submit or by
     * a failed verification.
     */
    private CountDownTimer countDownTimer;
    /**
     * 60 000 ms countdown with 1 000 ms ticks, so onTick runs about once per second and the ring
     * shows whole seconds.
     */
    private final long startTime = 60 * 1000;
    private final long interval = 1 * 1000;
    /**
     * Set by a switch's touch listener and cleared by its checked-change listener; it separates
     * user taps from programmatic setChecked calls.
     */
    private Boolean isTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account);
        mContext = this;
        isNavigate = false;
        // init must run first, because it assigns the switch fields that the Facebook callbacks
        // and the link observers flip back on failure.
        init();
        googleLoginSetup();
        facebookLoginSetup();
    }

    // Google sign-in
    private void googleLoginSetup() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The client is reused by signIn and signOut; requestIdToken is needed because
        // firebaseAuthWithGoogle builds the Firebase credential from the account's ID token.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The chosen account comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // Called after every Google link attempt, whether it succeeded or failed; the completion
        // listener only logs.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i(TAG, "Google Signout");
                    }
                });
    }

    // Facebook login
    private void facebookLoginSetup() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.button_facebook_login);
        // Asks Facebook for the email and public profile permissions during the login started by
        // the Facebook switch.
        loginButton.setReadPermissions("email", "public_profile");

        // These callbacks run only when onActivityResult passes a non-Google result to
        // mCallbackManager.
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                firebaseAuthWithFacebook(loginResult, "facebook.com");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                // Cancel and error put the switch back to off; isTouched is already false, so the
                // checked-change listener does nothing.
                fb_switch_btn.setChecked(!fb_switch_btn.isChecked());
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
                fb_switch_btn.setChecked(!fb_switch_btn.isChecked());
            }
        });
    }

    // Result of Google sign-in, otherwise handed to the Facebook callback manager
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user backs out or sign-in fails, which sends
            // control to the catch below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken(), "google.com");
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                // A failed or cancelled Google sign-in flips the switch back to off without any
                // link attempt.
                google_switch_btn.setChecked(!google_switch_btn.isChecked());
            }
        } else {
            // Every request code other than RC_SIGN_IN, including Facebook login results, goes to
            // the Facebook callback manager, which calls the callback registered in
            // facebookLoginSetup.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // initialisation
    private void init() {
        try {
            // With no signed-in user there is nothing to link, so the screen closes with the
            // back-slide animation.
            if (mApp.mUser == null) {
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }

            // On API levels below M, the status bar is set to black together with the
            // light-status-bar flag.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setTitle("");
            }
            AppCompatTextView tv_title = toolbar.findViewById(R.id.title);
            tv_title.setText(getResources().getString(R.string.link_account));
            AppCompatImageView imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
            imgToolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toolbar back uses the same slide-out animation as onBackPressed.
                    finish();
                    overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                }
            });

            RelativeLayout google_container = findViewById(R.id.google_container);
            RelativeLayout fb_container = findViewById(R.id.fb_container);
            RelativeLayout phone_container = findViewById(R.id.phone_container);
            AppCompatTextView google_seperator_line = findViewById(R.id.google_seperator_line);
            AppCompatTextView fb_seperator_line = findViewById(R.id.fb_seperator_line);
            AppCompatTextView phone_seperator_line = findViewById(R.id.phone_seperator_line);

            // hide the link option of the provider the user signed in with
            if (mApp.mUser.getProviderId().toLowerCase().contains("google")) {
                // The provider ID is lowercased and tested with contains, so for example
                // "google.com" hides the Google row. Only the first matching provider's row and
                // separator are hidden.
                google_container.setVisibility(View.GONE);
                google_seperator_line.setVisibility(View.GONE);
            } else if (mApp.mUser.getProviderId().toLowerCase().contains("facebook")) {
                fb_container.setVisibility(View.GONE);
                fb_seperator_line.setVisibility(View.GONE);
            } else if (mApp.mUser.getProviderId().toLowerCase().contains("phone")) {
                phone_container.setVisibility(View.GONE);
                phone_seperator_line.setVisibility(View.GONE);
            }

            // google switch handling
            google_switch_btn = findViewById(R.id.google_switch_location_settings);
            // The initial state comes from the stored link flag. It is set before the listeners
            // are attached, so these calls trigger no link or unlink.
            if (mApp.mUser != null && mApp.mUser.isGoogleAccountLink()) {
                google_switch_btn.setChecked(true);
            } else {
                google_switch_btn.setChecked(false);
            }

            google_switch_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false lets the switch handle the touch and toggle as usual; the
                    // flag only marks that the coming change came from the user.
                    isTouched = true;
                    return false;
                }
            });

            google_switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The flag is cleared at once, so the revert setChecked inside the error paths
                    // does not re-enter this branch.
                    if (isTouched) {
                        isTouched = false;
                        // The switch already shows its new state here. On means start Google
                        // sign-in, which ends in firebaseAuthWithGoogle; off means unlink the
                        // "google.com" provider.
                        if (google_switch_btn.isChecked()) {
                            signIn();
                        } else {
                            unLink("google.com");
                        }
                    }
                }
            });

            // facebook switch handling
            fb_switch_btn = findViewById(R.id.facebook_switch_location_settings);
            if (mApp.mUser != null && mApp.mUser.isFacebookAccountLink()) {
                fb_switch_btn.setChecked(true);
            } else {
                fb_switch_btn.setChecked(false);
            }

            fb_switch_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    isTouched = true;
                    return false;
                }
            });

            fb_switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isTouched) {
                        isTouched = false;
                        if (fb_switch_btn.isChecked()) {
                            LoginButton loginButton = findViewById(R.id.button_facebook_login);
                            // Clicking the Facebook LoginButton from code starts its login flow;
                            // the result comes back through onActivityResult to the callback in
                            // facebookLoginSetup.
                            loginButton.callOnClick();
                        } else {
                            unLink("facebook.com");
                        }
                    }
                }
            });

            // phone switch handling
            phone_switch_btn = findViewById(R.id.phone_switch_location_settings);
            if (mApp.mUser != null && mApp.mUser.isPhoneAccountLink()) {
                phone_switch_btn.setChecked(true);
            } else {
                phone_switch_btn.setChecked(false);
            }

            phone_switch_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    isTouched = true;
                    return false;
                }
            });

            phone_switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isTouched) {
                        isTouched = false;
                        // The sheet is built before the phone callbacks are created, but both
                        // exist before the user can press Get OTP, which is when sign() needs
                        // mCallbacks.
                        if (isChecked) {
                            setUpBottomSheetDialog();
                            setUpPhoneCallback();
                        } else {
                            // Turning the phone switch off unlinks the provider ID "phone" with no
                            // dialog.
                            unLink("phone");
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Any exception during setup is only printed, and the activity stays open with
            // whatever was set up before the failure.
            e.printStackTrace();
        }
    }

    // linking handling
    private void firebaseAuthWithGoogle(String idToken, String provider) {
        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        authRepository.linkWithCredential(credential)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is added to disposable so that onDestroy can cancel a
                        // link that is still pending.
                        disposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // If linking succeeds then store the new link state.
                        Toast.makeText(getApplicationContext(), "Google account link successfully!", Toast.LENGTH_SHORT).show();
                        // After success the Google flag is stored, the user is saved through
                        // updateUser, and the Google client is signed out.
                        mApp.mUser.setGoogleAccountLink(true);
                        mApp.updateUser();
                        signOut();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If linking fails, display a message to the user and revert the switch.
                        if (e instanceof FirebaseAuthUserCollisionException) {
                            // A collision means the Google credential already belongs to another
                            // account.
                            Toast.makeText(getApplicationContext(), "This credential is already associated with a different user account.", Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseException) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Any error, including one that is not a Firebase exception and so shows
                        // no toast, flips the switch back to off and signs out of the Google
                        // client.
                        google_switch_btn.setChecked(!google_switch_btn.isChecked());
                        signOut();
                    }
                });
    }

    private void firebaseAuthWithFacebook(LoginResult loginResult, String provider) {
        // The credential is built from the Facebook access token that the login returned.
        AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
        authRepository.linkWithCredential(credential)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // If linking succeeds then store the new link state.
                        Toast.makeText(getApplicationContext(), "Facebook account link successfully!", Toast.LENGTH_SHORT).show();
                        mApp.mUser.setFacebookAccountLink(true);
                        mApp.updateUser();
                        // The Facebook session is logged out after both success and failure, as
                        // signOut does on the Google path.
                        LoginManager.getInstance().logOut();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If linking fails, display a message to the user and revert the switch.
                        if (e instanceof FirebaseAuthUserCollisionException) {
                            Toast.makeText(getApplicationContext(), "You have already created account using this email id. Not able to login.", Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseException) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // The Facebook switch goes back to off, and the unset isTouched flag keeps
                        // its listener from starting an unlink.
                        fb_switch_btn.setChecked(!fb_switch_btn.isChecked());
                        LoginManager.getInstance().logOut();
                    }
                });
    }

    /**
     * Called both from auto-verification in onVerificationCompleted and from the submit button
     * with a typed code.
     */
    private void firebaseAuthWithPhone(AuthCredential credential, String provider) {
        authRepository.linkWithCredential(credential)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // If linking succeeds then store the new link state.
                        Toast.makeText(getApplicationContext(), "Phone account link successfully!", Toast.LENGTH_SHORT).show();
                        // The stored flag takes the switch's current state, which is on, since the
                        // sheet opens only when the switch is turned on.
                        mApp.mUser.setPhoneAccountLink(phone_switch_btn.isChecked());
                        mApp.updateUser();
                        // Closing the sheet here is needed, because setCancelable(false) keeps it
                        // open otherwise.
                        bottomSheetDialog.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If linking fails, display a message to the user and revert the switch.
                        if (e instanceof FirebaseAuthUserCollisionException) {
                            Toast.makeText(getApplicationContext(), "This credential is already associated with a different user account.", Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseException) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // On failure the phone switch goes back to off and the sheet is closed, so
                        // another try starts with a new sheet.
                        phone_switch_btn.setChecked(!phone_switch_btn.isChecked());
                        bottomSheetDialog.cancel();
                    }
                });
    }

    private void unLink(String providerId) {
        // The same observer pattern as the link methods; providerId selects both the provider to
        // remove and the switch and flag to update.
        authRepository.unlink(providerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // If unlinking succeeds then store the new link state.
                        Toast.makeText(getApplicationContext(), providerId + " account unlink successfully!", Toast.LENGTH_SHORT).show();
                        // Matched with contains on the lowercased ID: "google.com" matches
                        // "google", "facebook.com" matches "facebook", and "phone" matches
                        // "phone". The flag takes the switch state, which is off after the user
                        // turned it off.
                        if (providerId.toLowerCase().contains("google")) {
                            mApp.mUser.setGoogleAccountLink(google_switch_btn.isChecked());
                        } else if (providerId.toLowerCase().contains("facebook")) {
                            mApp.mUser.setFacebookAccountLink(fb_switch_btn.isChecked());
                        } else if (providerId.toLowerCase().contains("phone")) {
                            mApp.mUser.setPhoneAccountLink(phone_switch_btn.isChecked());
                        }
                        mApp.updateUser();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If unlinking fails, display a message to the user and revert the switch.
                        if (e instanceof FirebaseAuthUserCollisionException) {
                            Toast.makeText(getApplicationContext(), "You have already created account using this email id. Not able to login.", Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseException) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // On failure the matching switch is flipped back to on, and no flag is
                        // changed.
                        if (providerId.toLowerCase().contains("google")) {
                            google_switch_btn.setChecked(!google_switch_btn.isChecked());
                        } else if (providerId.toLowerCase().contains("facebook")) {
                            fb_switch_btn.setChecked(!fb_switch_btn.isChecked());
                        } else if (providerId.toLowerCase().contains("phone")) {
                            phone_switch_btn.setChecked(!phone_switch_btn.isChecked());
                        }
                    }
                });
    }

    // initialize bottom sheet dialog for linking a phone number
    private void setUpBottomSheetDialog() {
        // A new dialog is built each time the phone switch is turned on, and the fields ccp,
        // get_otp, otp_main_container, countDownProgress and countDownTimer are replaced with this
        // sheet's views.
        bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        bottomSheetDialog.setContentView(R.layout.phone_link_bottomsheet_content);
        View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        // The standard bottom sheet container is made transparent so the layout's own background
        // shows.
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        RelativeLayout btn_cancel = bottomSheet.findViewById(R.id.map_types_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.cancel();
                // Cancel closes the sheet and flips the switch back to off; isTouched is false, so
                // no unlink starts.
                phone_switch_btn.setChecked(!phone_switch_btn.isChecked());
            }
        });

        final AppCompatEditText mobileNumber = bottomSheet.findViewById(R.id.mobile_number);
        ccp = bottomSheet.findViewById(R.id.ccp_country);

        get_otp = bottomSheet.findViewById(R.id.get_otp);
        otp_main_container = bottomSheet.findViewById(R.id.otp_main_container);
        AppCompatTextView submit_otp = bottomSheet.findViewById(R.id.submit_otp);
        countDownProgress = bottomSheet.findViewById(R.id.countdown_progress);
        // The ring starts at 60 to match the 60-second countdown, and it stays hidden until
        // otpSent shows it.
        countDownProgress.setProgress(60);
        countDownProgress.setVisibility(View.INVISIBLE);
        // Counts down from startTime in interval steps. onFinish hides the ring and sets status to
        // 2, and it is also called directly by submit.
        countDownTimer = new CountDownTimer(startTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the division. Millisecond
                // values of 60000 or less fit in an int, so 59000 ms shows as 59 and the ring
                // counts down in whole seconds.
                countDownProgress.setProgress((int) millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                countDownProgress.setProgress(0);
                countDownProgress.setVisibility(View.INVISIBLE);
                status = 2;
            }
        };

        otpETs[0] = bottomSheet.findViewById(R.id.otpET1);
        otpETs[1] = bottomSheet.findViewById(R.id.otpET2);
        otpETs[2] = bottomSheet.findViewById(R.id.otpET3);
        otpETs[3] = bottomSheet.findViewById(R.id.otpET4);
        otpETs[4] = bottomSheet.findViewById(R.id.otpET5);
        otpETs[5] = bottomSheet.findViewById(R.id.otpET6);
        // Each watcher takes the next field and the previous field. The first field's previous is
        // itself and the last field's next is itself, so focus stops at both ends. For example,
        // typing "4" in field 2 moves focus to field 3, and clearing field 3 moves it back to
        // field 2.
        otpETs[0].addTextChangedListener(new GenericTextWatcher(otpETs[1], otpETs[0]));
        otpETs[1].addTextChangedListener(new GenericTextWatcher(otpETs[2], otpETs[0]));
        otpETs[2].addTextChangedListener(new GenericTextWatcher(otpETs[3], otpETs[1]));
        otpETs[3].addTextChangedListener(new GenericTextWatcher(otpETs[4], otpETs[2]));
        otpETs[4].addTextChangedListener(new GenericTextWatcher(otpETs[5], otpETs[3]));
        otpETs[5].addTextChangedListener(new GenericTextWatcher(otpETs[5], otpETs[4]));
        get_otp.setVisibility(View.VISIBLE);
        // At first only Get OTP shows; onCodeSent hides it and shows the code fields.
        otp_main_container.setVisibility(View.GONE);

        get_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNum = mobileNumber.getText().toString();
                // Validation uses the country picked in ccp, so the same digits can be valid for
                // one region and invalid for another.
                boolean isValidNumber = isValidMobile(mobileNum);
                if (isValidNumber){
                    // The number is validated against the picker's region and stored in
                    // international form. For example, "098765 43210" in India gives
                    // "+919876543210", without the spaces or leading trunk zero.
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(mContext);
                    // If parsing fails here, mPhoneNumber keeps its earlier value, which may be
                    // null; in that case sign() only hides the progress dialog.
                    try {
                        mPhoneNumber = phoneUtil.format(phoneUtil.parse(mobileNum, ccp.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                    // Shows "Sending OTP..." and calls sign() when the network is available.
                    getOtpOnclick();
                }else {
                    // An invalid number keeps the user on the field and shows the error text, and
                    // no code is requested.
                    mobileNumber.requestFocus();
                    mobileNumber.setError(getResources().getString(R.string.provideValidNumber));
                }
            }
        });

        View resend = bottomSheet.findViewById(R.id.resend);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend clears all six fields and then calls sign(), which passes mResendToken
                // from the last onCodeSent.
                if (Utilities.isNetworkAvailable(mContext)) {
                    showProgressCancelable("Resending OTP...");
                    otpETs[0].setText("");
                    otpETs[1].setText("");
                    otpETs[2].setText("");
                    otpETs[3].setText("");
                    otpETs[4].setText("");
                    otpETs[5].setText("");
                    sign();
                } else {
                    mApp.makeText("Network not available");
                }
            }
        });

        submit_otp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each field is trimmed before joining, so a field holding only a space adds
                // nothing. Any result shorter or longer than six characters means the tap does
                // nothing.
                String code = trimmedText(otpETs[0]) + trimmedText(otpETs[1]) + trimmedText(otpETs[2])
                        + trimmedText(otpETs[3]) + trimmedText(otpETs[4]) + trimmedText(otpETs[5]);
                if (code.length() == 6) {
                    hideProgress();
                    // onFinish is called by hand to reset the ring and status right away, and
                    // cancel then stops any further ticks.
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                    countDownProgress.setVisibility(View.INVISIBLE);
                    try {
                        // The credential pairs the verificationId from onCodeSent with the typed
                        // code; if it cannot be built, the exception is only printed.
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
                        firebaseAuthWithPhone(credential, "phone");
                        Common.hideSoftKeyboard((Activity)mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // setCancelable(false) stops back presses and outside touches from closing the sheet, so
        // only cancel or a link result closes it.
        bottomSheetDialog.show();
        bottomSheetDialog.setCancelable(false);
        // The sheet opens fully expanded, so the number field and the code fields are visible
        // without dragging.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void sign() {
        try {
            // Both Get OTP and resend reach here; without a formatted number no request is sent.
            if(mPhoneNumber != null) {
                // The 60-second timeout matches the 60 000 ms countdown shown to the user.
                // mCallbacks must already exist, and the phone switch handler creates it before
                // any button can be pressed. The token of the last code sent makes a resend
                // within the timeout send a new code.
                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                        mPhoneNumber,        // Phone number to verify
                        60,                 // Timeout duration
                        TimeUnit.SECONDS,   // Unit of timeout
                        this,               // Activity (for callback binding)
                        mCallbacks,
                        mResendToken);      // null until a code has been sent
            }else {
                // Hides the progress dialog that the caller showed, since no callback will arrive
                // to hide it.
                hideProgress();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setUpPhoneCallback() {
        try {
            // onVerificationCompleted gets a ready credential when the device verifies without
            // typing. onCodeSent stores the ID and the token for manual entry and resend.
            // onVerificationFailed stops the countdown and shows the error.
            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    try {
                        Log.d(TAG, "onVerificationCompleted:" + credential);
                        hideProgress();
                        // getSmsCode can be null when verification completes without an SMS. The
                        // code is then not shown, but the credential is still used.
                        String secureCode = credential.getSmsCode();
                        if (secureCode != null) {
                            // The code is split into one character per field; "123456" gives "1"
                            // through "5", and substring(5) puts all remaining characters in the
                            // last field.
                            otpETs[0].setText(secureCode.substring(0, 1));
                            otpETs[1].setText(secureCode.substring(1, 2));
                            otpETs[2].setText(secureCode.substring(2, 3));
                            otpETs[3].setText(secureCode.substring(3, 4));
                            otpETs[4].setText(secureCode.substring(4, 5));
                            otpETs[5].setText(secureCode.substring(5));
                        }
                        // The auto-verified credential is linked at once, with no tap on submit.
                        firebaseAuthWithPhone(credential, "phone");
                        countDownProgress.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    // On failure the countdown stops and the ring hides; the sheet stays open, so
                    // the user can fix the number or cancel.
                    countDownTimer.cancel();
                    countDownProgress.setVisibility(View.INVISIBLE);
                    hideProgress();
                    mApp.makeText(e.getMessage());
                    Log.w(TAG, "onVerificationFailed", e);
                }

                @Override
                public void onCodeSent(String verificationId,
                                       PhoneAuthProvider.ForceResendingToken token) {
                    Log.d(TAG, "onCodeSent:" + verificationId);

                    // The ID is kept for the submit handler, and the token is kept for a later
                    // resend.
                    mVerificationId = verificationId;
                    mResendToken = token;
                    hideProgress();
                    otpSent();
                    // Swaps the Get OTP button for the code fields once a code has gone out.
                    get_otp.setVisibility(View.GONE);
                    otp_main_container.setVisibility(View.VISIBLE);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void otpSent() {
        // After each sent code, the toast is shown and the ring starts counting down from full.
        mApp.makeText(getResources().getString(R.string.otp_sent));
        countDownProgress.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    private void getOtpOnclick() {
        try {
            // Without a network a toast is shown and no request is made, so no progress dialog is
            // left open.
            if (Utilities.isNetworkAvailable(mContext)) {
                showProgressCancelable("Sending OTP...");
                sign();
            } else {
                mApp.makeText( "Network not available");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // check number validations
    private boolean isValidMobile(String usernumber) {
        // Parses with the picker's region code and returns true only for a number the library
        // accepts as valid; input that cannot be parsed, or that is too short for the region,
        // returns false.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(mContext);
        try {
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(usernumber, ccp.getSelectedCountryNameCode());
            return phoneUtil.isValidNumber(numberProto);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    /**
     * Trimming means a field holding only whitespace adds nothing to the joined code.
     */
    private String trimmedText(AppCompatEditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onBackPressed() {
        // Back press finishes with the same slide animation as the toolbar back button.
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes pending link and unlink subscriptions, so their callbacks do not
        // update views or flags after the activity is gone.
        if (disposable != null) {
            disposable.clear();
        }
    }

    /**
     * Moves focus between the code fields as each one fills or empties, with one instance per
     * field.
     */
    public static class GenericTextWatcher implements TextWatcher {
        private AppCompatEditText etNext, etPrev;

        public GenericTextWatcher(AppCompatEditText etNext, AppCompatEditText etPrev) {
            this.etPrev = etPrev;
            this.etNext = etNext;
        }

        /**
         * Checks the length of the whole field's text. One character moves focus forward, an empty
         * field moves it back, and longer text leaves focus in place.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (text.length() == 1) {
                etNext.requestFocus();
            } else if (text.length() == 0) {
                etPrev.requestFocus();
            }
        }

        /**
         * Not needed; focus is handled only in onTextChanged, but TextWatcher requires this
         * method.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Not needed either; the method is left empty only because TextWatcher requires it.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
