/*
 * Runs the login screen, which signs a user in through Google, Facebook or a hand-off to the
 * mobile-number screen. Both social flows turn the provider token into a Firebase credential and
 * pass it to LoginViewModel. The view model reports back through an observed StateResource, and on
 * success the Firebase user is read and its Firestore profile is fetched. From the profile and a
 * few saved preferences, the code either finishes the shared user record, builds one from names
 * saved earlier (uploading an initials avatar), or sends the user to enter a name. A completed
 * record leads to the permission screens or to the base class's profile load.
 */
package com.torleria.spointApp.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amulyakhare.textdrawable.TextDrawable;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.ForceUpgradeManager;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.firstLastName.FirstLastNameActivity;
import com.torleria.spointApp.ui.mobile.MobileActivity;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.ui.webview.WebviewActivity;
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

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * The base class supplies mApp, authRepository, databaseRepository, progressDialog, hideProgress
 * and retrieveProfileData, which this activity relies on for shared user state and data access.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to tell Google results
     * apart from Facebook results, which get any other code.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int REQUEST_CODE_FLEXIBLE_UPDATE = 1001;

    /**
     * Used in onCreate to build the view model, so it must be injected before that line runs.
     */
    @Inject
    ViewModelProviderFactory providerFactory;

    /**
     * Shown while the view model reports LOADING and dismissed on SUCCESS or ERROR.
     */
    @Inject
    LoadingDialog loadingDialog;

    /**
     * Created in findViews and shared by the Facebook LoginButton and onActivityResult; activity
     * results reach the Facebook callback only through this manager.
     */
    private CallbackManager mCallbackManager;
    /**
     * Built in findViews with an ID-token request, which firebaseAuthWithGoogle needs to make a
     * Firebase credential.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Set in onCreate after findViews, and used only from click and result callbacks that fire
     * later.
     */
    private LoginViewModel loginViewModel;

    private Context mContext;

    private AppCompatEditText mobileNumber;
    private int mOTP_Button_State = 0;
    private AppCompatTextView getOtp;

    /**
     * Holds the Firestore profile subscription so onDestroy can cancel it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private ForceUpgradeManager forceUpgradeManager;

    /**
     * Views and sign-in clients are set up before the view model is created and observed, so every
     * listener exists before any login state arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        isNavigate = true;

        mContext = this;

        findViews();
        loginViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(LoginViewModel.class);
        subscribeObservers();
    }


    /**
     * Creates the upgrade manager on the first call only and reuses it afterwards, while each call
     * runs the update check again.
     */
    public void initForceUpgradeManager() {
        if (forceUpgradeManager == null) {
            forceUpgradeManager = new ForceUpgradeManager(mContext);
        }
        forceUpgradeManager.checkForceUpdateNeeded();
    }

    /* **********************
     * Observer Subscription
     * **********************/

    private void subscribeObservers() {
        //login
        loginViewModel.observeLogin()
                .observe(this, new Observer<StateResource>() {
                    @Override
                    public void onChanged(StateResource stateResource) {
                        // A null state is ignored, and any exception while handling a state is
                        // printed and swallowed, so one failing dismiss or navigation does not
                        // crash the observer.
                        if (stateResource != null) {
                            try {
                                switch (stateResource.status) {
                                    case LOADING: {
                                        loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
                                        break;
                                    }
                                    case SUCCESS: {
                                        // On SUCCESS the message carries the registration method,
                                        // which handleLogin passes on to the profile lookup and
                                        // stores as the provider id.
                                        loadingDialog.dismiss();
                                        handleLogin(stateResource.message);
                                        break;
                                    }

                                    case ERROR: {
                                        loadingDialog.dismiss();
                                        // The Google and Facebook flows save a display name before
                                        // Firebase sign-in finishes, so on ERROR that name and the
                                        // profile picture preference are cleared to empty strings
                                        // so they do not outlive the failed attempt.
                                        SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.displayName), "");
                                        SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.profilePicture), "");
                                        showSnackBar(stateResource.message);
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Wires every view on the screen, builds the Google sign-in client and the Facebook callback
     * manager, and turns two ranges of the terms text into tappable links.
     */
    private void findViews() {
        AppCompatImageView imgToolbarBack = findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar back has the same effect as onBackPressed: finish with a left-to-right
                // slide.
                LoginActivity.this.finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        });
        mobileNumber = findViewById(R.id.mobile_number);

        final AppCompatTextView termsandconditions = findViewById(R.id.termsandconditions);

        // A transparent highlight removes the background flash LinkMovementMethod would paint over
        // a tapped span.
        termsandconditions.setHighlightColor(Color.TRANSPARENT);
        // Opens the terms page by setting the static URL field on WebviewActivity before starting
        // it; that activity reads the field, not an intent extra.
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebviewActivity.URL = "https://legal.example/terms-condition/";
                Intent intent = new Intent(mContext, WebviewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                widget.invalidate();
            }

            // Overriding without calling super drops ClickableSpan's default link color and
            // underline, so the link only takes the app color set here.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                if (termsandconditions.isPressed()) {
                    ds.setColor(ContextCompat.getColor(mContext, R.color.spoint_color));
                } else {
                    ds.setColor(ContextCompat.getColor(mContext, R.color.spoint_color));
                }
                termsandconditions.invalidate();
            }
        };

        // Same as termsSpan but points WebviewActivity at the privacy page; its draw state also
        // checks the pressed state of the shared TextView.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebviewActivity.URL = "https://legal.example/privacy-policy/";
                Intent intent = new Intent(mContext, WebviewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                widget.invalidate();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                if (termsandconditions.isPressed()) {
                    ds.setColor(ContextCompat.getColor(mContext, R.color.spoint_color));
                } else {
                    ds.setColor(ContextCompat.getColor(mContext, R.color.spoint_color));
                }
                termsandconditions.invalidate();
            }
        };

        // The link ranges below are fixed offsets into this resource string, so editing or
        // translating the text moves the links off their words.
        String termsandconditionsstring = mContext.getString(R.string.terms_and_conditions_text);
        // Fixed character ranges of the two links inside the terms text
        int termStart = 28;
        int termEnd = 46;

        int privacyStart = 51;
        int privacyEnd = 58;


        Spannable spannableString = new SpannableString(termsandconditionsstring);
        // setSpan throws IndexOutOfBoundsException if an end offset exceeds the string length, so
        // the text must have at least 58 characters.
        spannableString.setSpan(termsSpan, termStart, termEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        termsandconditions.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans and neither page
        // would open.
        termsandconditions.setMovementMethod(LinkMovementMethod.getInstance());


        getOtp = findViewById(R.id.get_otp);

        // The activity itself handles clicks on this button and on getOtp; onClick tells the two
        // apart.
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // This client is used by signIn to build the account picker intent and by signOut to clear
        // its cached account.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        getOtp.setOnClickListener(this);

        // The callback manager must exist before registerCallback and before any activity result
        // is forwarded to it.
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.button_facebook_login);




        // Email and public profile are requested so the Graph request below can read the email and
        // name fields.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);

                // After Facebook login a Graph "me" request fetches profile fields; Firebase
                // sign-in starts only when that request completes, whatever its outcome.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                try {
                                    Log.v(TAG, response.toString());
                                    // getString throws JSONException when a field is absent, such
                                    // as an email the user did not share, which jumps to the catch
                                    // before any preference is saved.
                                    object.getString("id");
                                    String email = object.getString("email");
                                    String name =  object.getString("name");

                                    SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.email), email);
                                    SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.displayName), name);
                                    handleFacebookAccessToken(loginResult);

                                } catch (Exception ex) {
                                    // Even when profile parsing fails, for example a null object
                                    // or a missing email, sign-in still goes ahead with the access
                                    // token, just without the saved email and name.
                                    ex.printStackTrace();
                                    handleFacebookAccessToken(loginResult);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Fields are requested as one comma-separated value; only id, email and name are
                // read from the reply.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });




        // The custom Google tile starts the same sign-in as the sign_in_button.
        RelativeLayout fabLayout = findViewById(R.id.fab_google_login_custom);
        fabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });


        RelativeLayout facebookLayout = findViewById(R.id.fab_facebook_login_custom);
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom Facebook tile clicks the real LoginButton programmatically, so the
                // registered callback and permissions above still apply.
                findViewById(R.id.button_facebook_login).callOnClick();
            }
        });
    }

    /**
     * Google sign-in results come back with RC_SIGN_IN; every other result is handed to the
     * Facebook callback manager, which is how the LoginButton callback gets its outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user cancels the picker or sign-in fails,
            // which lands in the catch and shows a failure toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                if (account != null)
                    firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                mApp.makeText("Authentication Failed.");
            }
        } else
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Wraps the Facebook access token as a Firebase credential; the view model's state change then
     * drives the rest of the flow.
     */
    private void handleFacebookAccessToken(LoginResult loginResult) {
        AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
        loginViewModel.signInWithCredential(credential, "Facebook");
    }

    /**
     * Called only on a SUCCESS state; when no Firebase user is current, nothing is saved and no
     * navigation happens.
     */
    private void handleLogin(String registrationMethod) {

        // Email, uid and display name are copied into preferences before the profile fetch, which
        // may replace them with values from Firestore.
        FirebaseUser user = authRepository.getCurrentUser();

        if (user != null) {
            user.getUid();

            Log.i(TAG, "UID: " + user.getUid());

            SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.email), user.getEmail());
            SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.uuid), user.getUid());
            SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.displayName), user.getDisplayName());


            // The lookup runs asynchronously, so the SDK sign-outs below run before the profile
            // arrives.
            retrieveProfileDataOnActivateAccount(user.getUid(), registrationMethod);

            // Facebook and Google SDK sessions are closed once Firebase holds the user; the
            // Firebase session itself is not signed out here.
            LoginManager.getInstance().logOut();
            signOut();
        }
    }

    /**
     * The display name is saved before the credential is sent, and the ERROR state clears it again
     * if Firebase sign-in fails.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        try {
            if (account != null) {
                SharedPrefs.savePref(LoginActivity.this, getResources().getString(R.string.displayName), account.getDisplayName());

                // Firebase needs the ID token requested in findViews; the access token argument is
                // null because it is not used.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                loginViewModel.signInWithCredential(credential, "Google");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Opens Google's account picker; the result comes back in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Clears the account cached by the Google client; the listener only logs, so a failed sign-out
     * has no other effect.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i(TAG, "Google Signout");
                    }
                });
    }

    /**
     * Gets the data now if the identifier exist in the database.
     *
     * @param identifier if it's a non-null 28-character uid then get data from database
     */
    protected void retrieveProfileDataOnActivateAccount(String identifier, String registrationMethod) {
        // Any exception thrown while setting up the query is printed and swallowed, so the screen
        // just stays where it is.
        try {
            // Only a 28-character identifier is looked up; null or any other length returns
            // without a query, navigation or message.
            if (identifier != null && identifier.length() == 28) {
                // The Firestore read runs on the io scheduler and its result is handled on the
                // main thread, since the handler touches views and starts activities.
                databaseRepository.getUserInfo(identifier).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<DocumentSnapshot>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(DocumentSnapshot snapshot) {

                        // A missing document gives a null User, which is handled like a profile
                        // without a full name.
                        User user = snapshot.toObject(User.class);
                        if (user != null) {
                            // A fetched user replaces the shared record at once, and its non-empty
                            // id, email and phone overwrite the preferences saved in handleLogin.
                            mApp.mUser = user;

                            if (Utilities.has(user.getId())) {
                                SharedPrefs.savePref(mContext, getResources().getString(R.string.uuid), user.getId());
                            }

                            if (Utilities.has(user.getEmail())) {
                                SharedPrefs.savePref(mContext, getResources().getString(R.string.email), user.getEmail());
                            }

                            if (Utilities.has(user.getPhoneNumber())) {
                                SharedPrefs.savePref(mContext, getResources().getString(R.string.phonenumber), user.getPhoneNumber());
                            }

                        }

                        // The base class's progress dialog is closed before any navigation,
                        // whichever branch follows.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // A stored full name marks the profile as complete: it is stamped with the
                        // uid and sign-in method, saved, and the permission checks decide the next
                        // screen.
                        if (user != null && user.getFullname() != null) {
                            mApp.mUser.setId(identifier);
                            mApp.mUser.setProviderId(registrationMethod);
                            mApp.updateUser();
                            checkPermissions();
                            Log.d(TAG, "user data exists: " + user.getEmail());
                        } else {
                            Log.d(TAG, "user is null");
                            // Without a stored full name, names saved earlier in preferences can
                            // still build the record; with either name missing, the user goes to
                            // FirstLastNameActivity in a cleared task.
                            String firstName = SharedPrefs.loadPref(mContext, getResources().getString(R.string.firstName), null);
                            String lastName = SharedPrefs.loadPref(mContext, getResources().getString(R.string.lastName), null);
                            if (Utilities.has(firstName) && Utilities.has(lastName)) {
                                // A fresh User replaces any fetched one, so fields from a document
                                // that lacked a full name are not kept.
                                mApp.mUser = new User();
                                mApp.mUser.setId(identifier);
                                mApp.mUser.setProviderId(registrationMethod);
                                if (Utilities.has(firstName) && Utilities.has(lastName))
                                    mApp.mUser.setFullname(firstName.trim() + " " + lastName.trim());
                                String dob = SharedPrefs.loadPref(mContext, getResources().getString(R.string.dobName), null);
                                if (Utilities.has(dob)) {
                                    mApp.mUser.setDob(dob);
                                }

                                String gender = SharedPrefs.loadPref(mContext, getResources().getString(R.string.genderName), null);
                                if (Utilities.has(gender)) {
                                    mApp.mUser.setGender(gender);
                                }

                                String phonenumber = SharedPrefs.loadPref(mContext, getResources().getString(R.string.phonenumber), null);
                                if (Utilities.has(phonenumber)) {
                                    mApp.mUser.setPhoneNumber(phonenumber);
                                }

                                if (Utilities.has(firstName) && Utilities.has(lastName)) {
                                    try {
                                        // Build an initials avatar (up to two letters) and upload it
                                        String fullName = firstName.trim() + " " + lastName.trim();
                                        String name = "";
                                        int count = 0;
                                        // Initials are the first letters of the first two
                                        // space-separated words, e.g. "Ada" and "Lovelace" give
                                        // "AL"; a first name of "Mary Ann" with "Lee" gives "MA",
                                        // as only two words count.
                                        String[] words = fullName.split(" ");
                                        for (String s : words) {
                                            if (count < 2) {
                                                // Two spaces in a row leave an empty word whose
                                                // charAt(0) throws; the catch below then skips the
                                                // avatar, while the user is still saved and the
                                                // checks still run.
                                                name += s.charAt(0);
                                                count++;
                                            }
                                        }

                                        int[] mColorArrays = mContext.getResources().getIntArray(R.array.androidcolors);
                                        // The color is picked at random from the androidcolors
                                        // array, so the same name can get a different background
                                        // each time.
                                        int randomColor = mColorArrays[(new Random()).nextInt(mColorArrays.length)];

                                        // The initials are drawn bold and upper-case on a rounded
                                        // rectangle with a corner radius of 4.
                                        TextDrawable textDrawable = TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRoundRect(name.toUpperCase(), randomColor, 4);
                                        Bitmap initialTextBitmap = drawableToBitmap(textDrawable);
                                        // The upload is asynchronous, so the save below goes ahead
                                        // without an image URL and the upload callback saves the
                                        // user again once the URL is known.
                                        uploadImage(initialTextBitmap, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                mApp.updateUser();
                                checkPermissions();
                            } else {
                                // Clearing the task leaves no login screen behind, so back from
                                // the name screen does not return here.
                                Intent intent = new Intent(mContext, FirstLastNameActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed read hides the progress indicator and shows the error text; no
                        // navigation happens.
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

    /**
     * Uploads the bitmap as a new storage object and, on success, stores its download URL on the
     * shared user; a null bitmap does nothing.
     */
    private void uploadImage(Bitmap bitmap, final boolean isInitialImage) {
        if (bitmap != null) {
            final StorageReference storageRef = FirebaseStorage.getInstance().getReference();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 90 drops the alpha channel, so transparent corners of the rounded
            // avatar come out as a solid fill.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] data = baos.toByteArray();

            // The current time in milliseconds makes each object name distinct, so each upload
            // adds a new file instead of replacing an older one.
            String path = "initialTextImage_" + System.currentTimeMillis();
            final StorageReference childRef = storageRef.child(Constants.FIREBASE_PROFILE_IMAGE_PATH + path);

            UploadTask uploadTask = childRef.putBytes(data);

            // The download URL can only be requested after the upload, so the two tasks are
            // chained.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing the upload's exception makes the chained task fail, so the
                    // listener below sees one result for both steps.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download URL
                    return childRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // The listener is not tied to the activity's lifecycle, so it still runs if
                    // this screen has already been replaced by a cleared-task navigation.
                    hideProgress();
                    if (task.isSuccessful()) {
                        Uri downloadUrl = task.getResult();
                        // The URL and the initials flag are saved only when the shared user still
                        // exists; otherwise the uploaded file is left without a link.
                        if (mApp != null && mApp.mUser != null && downloadUrl != null) {
                            mApp.mUser.setImageUrl(downloadUrl.toString());
                            mApp.mUser.setInitialsPhotoUpload(true);
                            mApp.updateUser();
                        }
                    } else
                        mApp.makeText("Upload failed", Toast.LENGTH_SHORT);
                }
            });
        }
    }


    /**
     * Renders any drawable into a new ARGB_8888 bitmap; a BitmapDrawable returns its own bitmap
     * instead of a new one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Use the intrinsic width, falling back to 1000 px when it is not positive
        final int width = drawable.getIntrinsicWidth();
        // Drawables with no fixed size, which report -1, are drawn at 1000 by 1000 pixels, about
        // 4,000,000 bytes at 4 bytes per pixel.
        final int intrinsicWidth = width > 0 ? width : 1000;

        // Use the intrinsic height, falling back to 1000 px when it is not positive
        final int height = drawable.getIntrinsicHeight();
        final int intrinsicHeight = height > 0 ? height : 1000;

        // Now we create a bitmap version of the drawable...
        Bitmap bm = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        // Bounds are set to the whole canvas so the drawable fills the bitmap rather than drawing
        // at its old bounds.
        Canvas canvas = new Canvas(bm);    // Create a canvas...
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);            // ... and 'draw' the Drawable on it.

        return bm;
    }


    /**
     * Contacts permission is checked first, then coarse location, then fine location; the first
     * one missing picks the screen, and profile loading runs only when all three are granted.
     */
    private void checkPermissions() {

        // Before Android 6.0 these permissions are granted at install time, so the profile loads
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionLocation = ContextCompat.checkSelfPermission(LoginActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            int fineLocationPermission = ContextCompat.checkSelfPermission(LoginActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            // A missing coarse or fine location permission both lead to LocationPermissionActivity
            // in a cleared task, after the contacts screen while contacts are not allowed. Only when
            // both are granted does the profile load continue.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Intent contactIntent = new Intent(LoginActivity.this, ContactPermissionActivity.class);
                contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(contactIntent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                Intent permissionIntent = new Intent(LoginActivity.this, LocationPermissionActivity.class);
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(permissionIntent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                Intent permissionIntent = new Intent(LoginActivity.this, LocationPermissionActivity.class);
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(permissionIntent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                retrieveProfileData(false);
            }
        } else {
            retrieveProfileData(false);
        }

    }

    /**
     * getOtp is matched by reference and the Google button by id; other views that route clicks
     * here do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == getOtp) {
            Intent intent = new Intent(mContext, MobileActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        } else if (v.getId() == R.id.sign_in_button) {
            signIn();
        }
    }

    /**
     * Only logs the failure; no message is shown to the user.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * The snackbar is anchored to the content root, so it shows whatever layout is on screen.
     */
    private void showSnackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Finishes with the same reverse slide as the toolbar back button instead of calling super.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ViewModel's onCleared is invoked directly when the activity is destroyed, and the
        // pending profile lookup is disposed.
        loginViewModel.onCleared();
        disposable.clear();
    }
}
