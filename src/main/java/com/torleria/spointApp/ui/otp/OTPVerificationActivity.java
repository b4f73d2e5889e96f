/*
 * Runs the phone-number code step of sign-in. On the first resume it asks Firebase phone auth to
 * send a code to the number from the launching intent, shows a 60-second countdown ring, and
 * collects the code in six one-character boxes. A typed or automatically retrieved code becomes a
 * PhoneAuthCredential that is handed to the view model, and the activity observes the login state
 * it reports. On success it saves the phone number and uid, then loads the stored profile. It then
 * either finishes an existing account, builds a new profile from saved names with an uploaded
 * initials avatar, or sends the user to the name screen. mCallbacks is built in onCreate, before
 * onResume first calls sign, because verifyPhoneNumber needs it.
 */
package com.torleria.spointApp.ui.otp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.custom.DonutProgress;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.firstLastName.FirstLastNameActivity;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.LoadingDialog;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class OTPVerificationActivity extends BaseActivity implements View.OnKeyListener  {

    /**
     * Shown while the view model reports LOADING and dismissed on SUCCESS or ERROR.
     */
    @Inject
    LoadingDialog loadingDialog;
    @Inject
    ViewModelProviderFactory providerFactory;
    /**
     * mVerificationId is set only in onCodeSent, and a tap on the get-code view does nothing while
     * it is null. mPhoneNumber comes from the intent extra and is written again by sign.
     */
    private String mVerificationId, mPhoneNumber;
    private OTPViewModel otpViewModel;
    private static final String TAG = OTPVerificationActivity.class.getSimpleName();
    private DonutProgress countDownProgress;
    private CountDownTimer countDownTimer;
    private Context mContext;
    /**
     * Holds the profile lookup subscription so onDestroy can clear it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * One box per code digit, index 0 leftmost; the code is their texts joined in index order.
     */
    private AppCompatEditText otpETs[] = new AppCompatEditText[6];
    private int status = 0;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Null until the first onCodeSent, then replaced by the token of each code sent.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * 60,000 ms counted down in 1,000 ms ticks, so the ring steps from 60 to 0 once per second.
     */
    private final long startTime = 60 * 1000;
    private final long interval = 1000;
    /**
     * True only until the first onResume sends the code, so coming back to the activity later does
     * not send another.
     */
    private boolean sentOTP = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_screen);
        isNavigate = true;
        mContext = this;
        // Without the extra mPhoneNumber stays null, and sign then hides the progress and sends
        // nothing.
        Bundle b = getIntent().getExtras();
        if (b != null && getIntent().hasExtra(Constants.PHONE_NUMBER)) {
            mPhoneNumber = b.getString(Constants.PHONE_NUMBER);
        }
       findViews();
        // Getting the model through the activity's own ViewModelStore and the injected factory
        // keeps one instance across configuration changes.
        otpViewModel = new ViewModelProvider(this.getViewModelStore(), providerFactory).get(OTPViewModel.class);
        subscribeObservers();
        initFirebaseCallback();
    }

    private void findViews() {
        AppCompatImageView imgToolbarBack = findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The toolbar back button and onBackPressed both finish with the same slide-out
                // animation.
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        });
        countDownProgress = findViewById(R.id.countdown_progress);
        // The ring starts full at 60, matching the seconds left, and stays hidden until otpSent
        // shows it.
        countDownProgress.setProgress(60);
        countDownProgress.setVisibility(View.INVISIBLE);
        otpETs[0]  =  findViewById(R.id.otpET1);
        otpETs[1]  =  findViewById(R.id.otpET2);
        otpETs[2]  =  findViewById(R.id.otpET3);
        otpETs[3]  =  findViewById(R.id.otpET4);
        otpETs[4]  =  findViewById(R.id.otpET5);
        otpETs[5]  =  findViewById(R.id.otpET6);

        // Each watcher takes (next, previous): one character moves focus forward and clearing a
        // box moves it back. The first box's previous and the last box's next are the boxes
        // themselves, so focus stays put at both ends.
        otpETs[0].addTextChangedListener(new GenericTextWatcher( otpETs[1],otpETs[0]));
        otpETs[1].addTextChangedListener(new GenericTextWatcher( otpETs[2],otpETs[0]));
        otpETs[2].addTextChangedListener(new GenericTextWatcher( otpETs[3],otpETs[1]));
        otpETs[3].addTextChangedListener(new GenericTextWatcher( otpETs[4],otpETs[2]));
        otpETs[4].addTextChangedListener(new GenericTextWatcher( otpETs[5],otpETs[3]));
        otpETs[5].addTextChangedListener(new GenericTextWatcher( otpETs[5],otpETs[4]));


        AppCompatTextView getOtp = findViewById(R.id.get_otp);
        getOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trimmedText drops whitespace, so a box holding only a space adds nothing and the
                // code comes out short.
                String otpStr = trimmedText(otpETs[0]) + trimmedText(otpETs[1]) + trimmedText(otpETs[2]) + trimmedText(otpETs[3])+ trimmedText(otpETs[4]) + trimmedText(otpETs[5]);
                // An empty field makes the joined code shorter than six characters, and then the
                // tap does nothing; so does a tap before onCodeSent has set mVerificationId.
                if (otpStr.length() == 6 && mVerificationId != null) {
                    // Calling onFinish directly sets the ring to 0, hides it and sets status to 2
                    // at once; cancel then stops any further ticks.
                    hideProgress();
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                    countDownProgress.setVisibility(View.INVISIBLE);
                    try {
                        // A failure from getCredential is printed and swallowed, so no sign-in is
                        // attempted and the keyboard stays open.
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, otpStr);
                        signInWithPhoneAuthCredential(credential);
                        Common.hideSoftKeyboard((Activity) mContext);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Built once here and restarted by otpSent each time a code is sent, so a resend restarts
        // the count at 60.
        countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before dividing; for example 45,300 ms
                // becomes 45, so the ring shows whole seconds left.
                int seconds = (int) millisUntilFinished / 1000;
                countDownProgress.setProgress(seconds);
            }

            public void onFinish() {
                countDownProgress.setProgress(0);
                countDownProgress.setVisibility(View.INVISIBLE);
                status = 2;
            }
        };

        // A resend empties all six boxes, then calls sign with the same number and the saved
        // resend token. Without a network the activity closes instead.
        findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.isNetworkAvailable(mContext)) {
                    showProgressCancelable("Resending OTP...");
                    otpETs[0].setText("");
                    otpETs[1].setText("");
                    otpETs[2].setText("");
                    otpETs[3].setText("");
                    otpETs[4].setText("");
                    otpETs[5].setText("");
                    sign(mPhoneNumber);
                } else {
                    mApp.makeText("Network not available");
                    finish();
                }


            }
        });

    }

    private void subscribeObservers() {
        // Observing with the activity as lifecycle owner delivers states only while it is started
        // and drops the observer when it is destroyed.
        otpViewModel.observeLogin().observe(this, new Observer<StateResource>() {
            @Override
            public void onChanged(StateResource resource) {
                if (resource != null) {
                    try {
                        switch (resource.status) {

                            case LOADING: {
                                loadingDialog.show(getSupportFragmentManager(), "loadingDialog");

                                break;
                            }

                            case SUCCESS: {
                                loadingDialog.dismiss();
                                // The SUCCESS message is passed on and becomes the provider id
                                // stored on the user.
                                handleLogin(resource.message);
                                break;
                            }

                            case ERROR: {
                                loadingDialog.dismiss();
                                // On ERROR the saved display name and profile picture are reset to
                                // empty strings before the message is shown.
                                SharedPrefs.savePref(OTPVerificationActivity.this, getResources().getString(R.string.displayName), "");
                                SharedPrefs.savePref(OTPVerificationActivity.this, getResources().getString(R.string.profilePicture), "");

                                showSnackBar(resource.message);
                                break;
                            }

                            default:
                                break;

                        }
                    } catch (Exception e) {
                        // Exceptions from showing or dismissing the dialog are printed and
                        // otherwise ignored.
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    private void handleLogin(String message) {
        // authRepository comes from BaseActivity. With no signed-in user nothing further happens,
        // and the loading dialog has already been dismissed.
        FirebaseUser user = authRepository.getCurrentUser();
        if (user != null) {
            user.getUid();
            SpointApplication.logCompletedRegistrationEvent("Phone");
            Log.i(TAG, "UID: " + user.getUid());
            Log.i(TAG, "ProviderId: " + user.getProviderId());

            // Phone and uid are saved before the profile fetch, and non-empty profile values may
            // overwrite them there.
            SharedPrefs.savePref(mContext, getResources().getString(R.string.phonenumber), user.getPhoneNumber());
            SharedPrefs.savePref(mContext, getResources().getString(R.string.uuid), user.getUid());
            retrieveProfileDataOnActivateAccount(user.getUid(), message);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key event unconsumed, so the view handles it as usual.
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    private String trimmedText(AppCompatEditText editText) {
        // Used by the get-code tap to join the six boxes.
        return editText.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void retrieveProfileDataOnActivateAccount(String uid, String message) {
        try {
            // Only a uid of exactly 28 characters starts the lookup; a null uid or any other
            // length does nothing at all.
            if (uid != null && uid.length() == 28) {
                // The lookup runs on the io scheduler and results come back on the main thread,
                // because they touch prefs, dialogs and activity starts.
                databaseRepository.getUserInfo(uid).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.Observer<DocumentSnapshot>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Kept in the composite so onDestroy can dispose of a lookup still
                                // in flight.
                                disposable.add(d);
                            }

                            @Override
                            public void onNext(DocumentSnapshot snapshot) {
                                try {
                                    // toObject gives null for a document that does not exist,
                                    // which leads to the new-profile branch below.
                                    User currentUser = snapshot.toObject(User.class);
                                    if (currentUser != null) {
                                        mApp.mUser = currentUser;
                                        // Only values that pass Utilities.has are written, so
                                        // values already saved in prefs are otherwise kept.
                                        if (Utilities.has(currentUser.getId())) {
                                            SharedPrefs.savePref(mContext, getResources().getString(R.string.uuid), currentUser.getId());
                                        }
                                        if (Utilities.has(currentUser.getEmail())) {
                                            SharedPrefs.savePref(mContext, getResources().getString(R.string.email), currentUser.getEmail());
                                        }
                                        if (Utilities.has(currentUser.getPhoneNumber())) {
                                            SharedPrefs.savePref(mContext, getResources().getString(R.string.phonenumber), currentUser.getPhoneNumber());
                                        }


                                    }
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // A stored profile with a full name counts as an existing
                                    // account. It gets the login provider id and the phone-link
                                    // flag, is saved through updateUser and goes on to the
                                    // permission checks.
                                    if (currentUser != null && currentUser.getFullname() != null) {
                                        mApp.mUser.setProviderId(message);
                                        mApp.mUser.setPhoneAccountLink(true);
                                        mApp.updateUser();
                                        checkPermissions();
                                    } else {
                                        Log.d(TAG, "user is null");
                                        // With no usable profile, a new one is built only when a
                                        // first and last name are both already saved in prefs;
                                        // otherwise the name screen opens.
                                        String firstName = SharedPrefs.loadPref(mContext, getResources().getString(R.string.firstName), null);
                                        String lastName = SharedPrefs.loadPref(mContext, getResources().getString(R.string.lastName), null);
                                        if (Utilities.has(firstName) && Utilities.has(lastName)) {
                                            // Replaces whatever mApp.mUser held; the id comes from
                                            // the signed-in uid.
                                            mApp.mUser = new User();
                                            mApp.mUser.setId(uid);
                                            mApp.mUser.setProviderId(message);
                                            mApp.mUser.setPhoneAccountLink(true);
                                            if (Utilities.has(firstName) && Utilities.has(lastName)) {
                                                // Trimmed names joined by one space; for example "
                                                // Ann " and "Lee" give "Ann Lee".
                                                mApp.mUser.setFullname(firstName.trim() + " " + lastName.trim());
                                            }
                                            // Date of birth, gender and phone number are copied
                                            // only when saved, so missing ones stay unset.
                                            String dob = SharedPrefs.loadPref(mContext, getResources().getString(R.string.dobName), null);
                                            if (Utilities.has(dob)) {
                                                mApp.mUser.setDob(dob);
                                            }
                                            String gender = SharedPrefs.loadPref(mContext, getResources().getString(R.string.genderName), null);
                                            if (Utilities.has(gender)) {
                                                mApp.mUser.setGender(gender);
                                            }
                                            String phoneNumber = SharedPrefs.loadPref(mContext, getResources().getString(R.string.phonenumber), null);
                                            if (Utilities.has(phoneNumber)) {
                                                mApp.mUser.setPhoneNumber(phoneNumber);
                                            }
                                            if (Utilities.has(firstName) && Utilities.has(lastName)) {
                                                try {
                                                    String name = firstName.trim() + " " + lastName.trim();
                                                    String initials = "";
                                                    // Takes the first character of each space-separated
                                                    // word, stopping at two; "Ann Lee" gives "AL" and a
                                                    // first name "Mary Ann" gives "MA". A doubled space
                                                    // yields an empty word whose charAt throws, and the
                                                    // catch below then skips the avatar.
                                                    for (String s : name.split(" ")) {
                                                        if (initials.length() >= 2) {
                                                            break;
                                                        }
                                                        initials += s.charAt(0);
                                                    }
                                                    int[] androidColors = mContext.getResources().getIntArray(R.array.androidcolors);
                                                    // A colour is picked at random from the
                                                    // androidcolors array each time, so the same name
                                                    // can get different colours.
                                                    int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];

                                                    // A bold, upper-cased label on a rounded rectangle
                                                    // with corner radius 4.
                                                    TextDrawable drawable = TextDrawable.builder()
                                                            .beginConfig().bold().toUpperCase().endConfig()
                                                            .buildRoundRect(initials.toUpperCase(), randomAndroidColor, 4);
                                                    // The TextDrawable is rendered onto a bitmap through
                                                    // drawableToBitmap before compression.
                                                    Bitmap bitmap = drawableToBitmap(drawable);
                                                    // The upload is asynchronous, so the updateUser
                                                    // below first saves the user without an image URL,
                                                    // and the upload listener saves again once the URL
                                                    // is known.
                                                    uploadImage(bitmap, true);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }

                                            mApp.updateUser();
                                            checkPermissions();
                                        } else {
                                            Intent intent = new Intent(mContext, FirstLastNameActivity.class);
                                            // Clearing the task means Back from the next screen
                                            // cannot return here.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On a failed lookup the progress is hidden and the error text
                                // shown, and the user stays on this screen.
                                Log.d(TAG, "onError: " + e);
                                hideProgress();
                                showSnackBar(e.getMessage());
                            }

                            @Override
                            public void onComplete() {


                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadImage(Bitmap bitmap, boolean initialsPhotoUpload) {
        if (bitmap != null) {
            StorageReference ref = FirebaseStorage.getInstance().getReference();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 90 into an in-memory buffer, which is uploaded in one putBytes call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] imageData = stream.toByteArray();
            // The current time in milliseconds makes each upload's object name differ from earlier
            // ones.
            String imageId = "initialTextImage_" + System.currentTimeMillis();

            StorageReference imageRef = ref.child(Constants.FIREBASE_PROFILE_IMAGE_PATH + imageId);


            UploadTask uploadTask = imageRef.putBytes(imageData);

            // Chains the download URL request after the upload. Rethrowing the upload's exception
            // fails the chained task, so the listener sees one failure path for either step.
            Task<Uri> task = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    // Continue with the task to get the download URL
                    return imageRef.getDownloadUrl();
                }


            });
            task.addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // Progress is hidden whether the upload succeeded or failed.
                    hideProgress();
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();

                        // The URL is stored only when the app user still exists. The user is
                        // marked as having the initials photo and saved again.
                        if (mApp != null && mApp.mUser != null && downloadUri != null) {
                            String imageUrl = downloadUri.toString();
                            mApp.mUser.setImageUrl(imageUrl);
                            mApp.mUser.setInitialsPhotoUpload(true);
                            mApp.updateUser();
                        }
                    } else {
                        // A failed upload only shows a short toast; the user keeps no image URL.
                        mApp.makeText("Upload failed", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, with nothing drawn.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        // Drawables with no intrinsic size report a non-positive value, so a 1000 by 1000 bitmap
        // is used for them.
        width = width > 0 ? width : 1000;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1000;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the full canvas so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private void checkPermissions() {
        // Below API 23 permissions are granted at install time, so the checks are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCoarseLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            int permissionFineLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // A missing coarse or fine location permission sends the user to the permission screen
            // and clears the task; contacts not yet allowed are asked for first, on the contacts screen.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, ContactPermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                //if permission not granted
                Intent intent = new Intent(mContext, LocationPermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
                    //if permission not granted
                    Intent intent = new Intent(mContext, LocationPermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                } else {
                    // Reached only when contacts, coarse location and fine location are all
                    // granted.
                    retrieveProfileData(false);
                }
            }
        } else {
            retrieveProfileData(false);
        }
    }

    /**
     * Called only from the first onResume to send the first code.
     */
    private void getOtpOnclick() {
        try {
            if (Utilities.isNetworkAvailable(mContext)) {
                // Shows a cancelable progress, which is hidden again by onCodeSent,
                // onVerificationFailed, onVerificationCompleted or a null number in sign.
                showProgressCancelable("Sending OTP...");
                sign(mPhoneNumber);
            } else {
                mApp.makeText("Network not available");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void otpSent() {
        // Confirms the send, shows the ring and starts the count from 60 again.
        mApp.makeText(getResources().getString(R.string.otp_sent));
        countDownProgress.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the first send, so later resumes send nothing.
        if (sentOTP) {
            getOtpOnclick();
            sentOTP = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initFirebaseCallback() {
        try {
            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    try {
                        Log.d(TAG, "onVerificationCompleted:" + credential);
                        hideProgress();
                        String smsCode = credential.getSmsCode();
                        if (smsCode != null) {
                            // Each setText fires that box's watcher, which moves focus.
                            // substring(5) takes the rest of the code, and a code shorter than six
                            // characters throws, so the catch skips sign-in.
                            otpETs[0]  .setText(smsCode.substring(0, 1));
                            otpETs[1]  .setText(smsCode.substring(1, 2));
                            otpETs[2]  .setText( smsCode.substring(2, 3));
                            otpETs[3]  .setText( smsCode.substring(3, 4));
                            otpETs[4]  .setText(smsCode.substring(4, 5));
                            otpETs[5]  .setText( smsCode.substring(5));
                        }
                        // Signs in directly instead of through the tap. The countdown keeps
                        // running here, and its ticks only change the hidden ring.
                        signInWithPhoneAuthCredential(credential);
                        countDownProgress.setVisibility(View.INVISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    // Stops the countdown and hides the ring and progress. The failure is only
                    // logged, and nothing is shown to the user.
                    countDownTimer.cancel();
                    countDownProgress.setVisibility(View.INVISIBLE);
                    hideProgress();
                    Log.w(TAG, "onVerificationFailed", e);
                }

                @Override
                public void onCodeSent(String verificationId,
                                       PhoneAuthProvider.ForceResendingToken token) {
                    Log.d(TAG, "onCodeSent:" + verificationId);
                    // Save verification ID so it can be used later
                    mVerificationId = verificationId;
                    // Kept so the next sign call, for a resend, passes this token.
                    mResendToken = token;
                    hideProgress();
                    // Hides the sending progress, then starts the countdown for this code.
                    otpSent();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            // "PhoneAuth" is passed with the credential; the result comes back through
            // observeLogin, not as a return value.
            otpViewModel.signInWithCredential(credential, "PhoneAuth");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sign(String phoneNumberWithCC) {
        try {
            // A null number hides the progress and returns without asking for a code.
            if (phoneNumberWithCC == null) {
                hideProgress();
                return;
            }
            this.mPhoneNumber = phoneNumberWithCC;
            // The 60-second timeout matches the 60-second countdown ring. Passing the activity
            // ties the callbacks to its lifecycle. The token of the last code sent, null before
            // the first, makes a resend within the timeout send a new code.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumberWithCC, 60, TimeUnit.SECONDS, this, mCallbacks, mResendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, so it holds no reference to the activity. Focus follows the whole box length after
     * each change: 1 moves forward, 0 moves back, and any other length, such as two pasted
     * characters, leaves focus where it is.
     */
    public static class GenericTextWatcher implements TextWatcher {
        private AppCompatEditText etPrevious, etNext;

        /**
         * The constructor takes the next box first and the previous box second, the reverse of the
         * field order.
         */
        public GenericTextWatcher(AppCompatEditText nextET, AppCompatEditText previousET) {
            this.etPrevious = previousET;
            this.etNext = nextET;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (text.length() == 1)
                etNext.requestFocus();
            else if (text.length() == 0) {
                etPrevious.requestFocus();
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    private void showSnackBar(String message) {
        // Anchored to the content root and shown for the long duration.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model's onCleared is called directly here. Clearing the composite disposes the
        // profile lookup, so its onNext cannot run after the activity is gone.
        otpViewModel.onCleared();
        if (disposable != null) {
            disposable.clear();
        }
    }
}
