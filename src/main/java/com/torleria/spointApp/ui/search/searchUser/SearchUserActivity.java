/*
 * Lets the signed-in user find other users to follow and send them follow requests. At start the
 * view model is asked for users matched from the device's contacts; typing a query switches to a
 * name search, and each flow delivers its results through its own LiveData observer. Both
 * observers rebuild the shared mUsers list, sort it by formatted full name and swap between the
 * recycler and the empty-state views. The isCompleted flag keeps a new search from starting while
 * one is pending, and searchColumnIndex picks the full-name or username column. Adapter callbacks
 * arrive through the SearchUser methods, which write contact requests through the view model and
 * send notifications through the application object.
 */
package com.torleria.spointApp.ui.search.searchUser;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.material.tabs.TabLayout;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.UserSearchAdapter;
import com.torleria.spointApp.adapter.ViewPagerAddFriendToolTipAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.custom.ForegroundToBackgroundPageTransformer;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.RecyclerViewClick;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.invite.InviteUsersActivity;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.search.facebookFriends.FacebookUserActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class SearchUserActivity extends BaseActivity implements SearchUser {

    private static final String TAG = SearchUserActivity.class.getSimpleName();
    RecyclerView mRecyclerView = null;
    private Context mContext;
    private UserSearchAdapter mAdapter;
    AppCompatEditText searchText = null;
    /**
     * Rows shown by the adapter. The contacts observer replaces this reference with the list it
     * receives, while the search observer clears it and appends filtered results to it.
     */
    private List<User> mUsers = new ArrayList<User>();
    private SpointApplication mApp;
    /**
     * True when the activity was started with a "HomeFragment" extra. It makes selectedUser return
     * RESULT_OK and close the screen, and the adapter is given its negation.
     */
    private boolean isMapUser = false;
    private AppCompatTextView mEmptyViewTitle, mEmptyViewDescription;
    private AppCompatImageView mEmptyViewIcon;
    private int mTotalItemCount = 0, mLastVisibleItemPosition;
    /**
     * mIsLoading is false when the list size is a multiple of 30, including 0, and true otherwise.
     * For example, 60 rows give false and 47 give true.
     */
    private int mVisibleThreshold = 2;
    private boolean mIsLoading = false;

    /**
     * afterTextChanged sets this to true just before testing it, so in that test only the text
     * length decides whether a search starts.
     */
    private boolean fetchFromUserTable = false;
    /**
     * 0 searches the "fullname" column and 1 searches "username". Each new query resets it to 0,
     * and the search observer raises it to 1 for a single retry.
     */
    private int searchColumnIndex = 0;

    /**
     * getUsers sets this to false and the search observer sets it back to true. While it is false,
     * keystrokes are not queued, so the results match the query that was sent.
     */
    boolean isCompleted = true;
    /**
     * Must be populated before onCreate builds the view model from it.
     */
    @Inject
    ViewModelProviderFactory providerFactory;

    private SearchUserViewModel searchUserViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchuser);
        mContext = this;
        mApp = SpointApplication.getInstance();
        // Resolved through the activity's ViewModelStore, so the same SearchUserViewModel is
        // returned after a configuration change.
        searchUserViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(SearchUserViewModel.class);

        // init must run before setadapter, because it looks up mRecyclerView, which setadapter
        // then dereferences.
        init();
        if (getIntent().hasExtra("HomeFragment")) {
            // Set before setadapter, because the adapter receives the inverse of this flag when it
            // is constructed.
            isMapUser = true;
        }
        initViewPager();
        setadapter();
        // The load is requested before the observers attach. LiveData hands the latest value to an
        // observer when it becomes active, so a result that arrives early still reaches the list.
        getUserBaseContacts();
        observerUsersBasedOnContacts();
        observeSearchUser();
    }

    /**
     * Sets up a swipeable pager of tooltip pages. Passing true to setupWithViewPager makes the tab
     * indicator follow later changes to the adapter.
     */
    private void initViewPager() {
        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(new ViewPagerAddFriendToolTipAdapter(SearchUserActivity.this));
        pager.setPageTransformer(true, new ForegroundToBackgroundPageTransformer());
        pager.setOffscreenPageLimit(1);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager, true);
    }

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Builds the Google client with a request for an ID token for the web client id and for the
     * email address. signIn and signOut dereference mGoogleSignInClient, so this setup must come
     * first.
     */
    private void googleLoginSetup() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Creates the CallbackManager that receives results from the default branch of
     * onActivityResult. A successful login opens FacebookUserActivity and passes it the access
     * token as an extra.
     */
    private void facebookLoginSetup() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.button_facebook_login);
        loginButton.setReadPermissions("email", "public_profile", "user_friends");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                Intent intent = new Intent(mContext, FacebookUserActivity.class);
                intent.putExtra("access_token", loginResult.getAccessToken());
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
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
    }

    /**
     * Switches that mirror whether mApp.mUser has a linked Google or Facebook account.
     */
    private SwitchCompat google_switch_btn, fb_switch_btn;

    private void findSocialFriend() {
        google_switch_btn = findViewById(R.id.google_switch_location_settings);
        if (null != mApp.mUser && mApp.mUser.isGoogleAccountLink()) {
            google_switch_btn.setChecked(true);
        } else {
            google_switch_btn.setChecked(false);
        }

        // onTouch returns false so the switch still toggles. It only records that the next checked
        // change came from a finger rather than from setChecked.
        google_switch_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouched = true;
                return false;
            }
        });
        google_switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is cleared before any work is done, so the setChecked call below, which
                // fires this listener again, takes no action the second time.
                if (isTouched) {
                    isTouched = false;
                    if (google_switch_btn.isChecked()) {
                        signIn();
                    } else {
                        // When the switch is turned off, it is set back to checked at once and the
                        // sign-out then runs.
                        google_switch_btn.setChecked(!google_switch_btn.isChecked());
                        signOut();
                    }
                }
            }
        });

        fb_switch_btn = findViewById(R.id.facebook_switch_location_settings);
        if (null != mApp.mUser && mApp.mUser.isFacebookAccountLink()) {
            fb_switch_btn.setChecked(true);
        } else {
            fb_switch_btn.setChecked(false);
        }

        fb_switch_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouched = true;
                return false;
            }
        });

        fb_switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isTouched) {
                    isTouched = false;
                    if (fb_switch_btn.isChecked()) {
                        // Clicks the layout's LoginButton in code, which starts the login flow
                        // registered in facebookLoginSetup.
                        findViewById(R.id.button_facebook_login).callOnClick();
                    } else {
                        fb_switch_btn.setChecked(!fb_switch_btn.isChecked());
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });
    }

    /**
     * Request code used to pick out the Google sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The outcome arrives in the RC_SIGN_IN branch of onActivityResult.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // Sign-out runs asynchronously, and its completion only writes a log entry.
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i(TAG, "Google Signout");
                    }
                });
    }

    private CallbackManager mCallbackManager;


    /**
     * Marks the app as shared on the current user and saves it before leaving, just as the toolbar
     * back icon does. The cast works because mContext is this activity.
     */
    @Override
    public void onBackPressed() {
        if (null != mApp.mUser && !mApp.mUser.getShareApp()) {
            mApp.mUser.setShareApp(true);
            mApp.updateUser();
        }
        Common.hideSoftKeyboard((Activity) mContext);
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    private AppCompatTextView title;

    private void init() {
        // Applies the light status bar flag and a black status bar colour only on API levels below
        // 23.
        if (Build.VERSION.SDK_INT < 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        com.torleria.spointApp.utils.Log.d("toolbar", toolbar + "");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
        }

        AppCompatImageView imgBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mApp.mUser && !mApp.mUser.getShareApp()) {
                    mApp.mUser.setShareApp(true);
                    mApp.updateUser();
                }
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        });

        AppCompatImageView imgSetting = toolbar.findViewById(R.id.settings);
        imgSetting.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_invite));
        imgSetting.setVisibility(View.VISIBLE);
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite icon goes through the contacts-permission check before the invite
                // screen opens.
                checkPermissions();
            }
        });
        imgBack.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blue_back_icon));
        title = toolbar.findViewById(R.id.title);
        title.setText("Add Friends");

        mRecyclerView = findViewById(R.id.notification_recycler_view);
        searchText = findViewById(R.id.search_edit);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action starts a first-page full-name search for non-empty
                // text, but only when no search is pending. Empty text hides the list instead, and
                // true is returned so the action is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Utilities.has(searchText.getText().toString().length()) && searchText.getText().toString().length() > 0) {
                        if (isCompleted) {
                            // A null last-visible marker tells the view model and the search
                            // observer that this is the first page, not an appended one.
                            searchUserViewModel.setLastVisible(null);
                            searchColumnIndex = 0;
                            getUsers();
                        }
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each edit made while idle resets paging. Non-empty text runs a full-name search,
                // and clearing the field reloads the contact-based list.
                if (isCompleted) {
                    searchUserViewModel.setLastVisible(null);
                    fetchFromUserTable = true;
                    if (fetchFromUserTable && Utilities.has(searchText.getText().toString().length()) && searchText.getText().toString().length() > 0) {
                        searchColumnIndex = 0;
                        getUsers();
                    } else if (searchText.getText().toString().length() == 0) {
                        fetchFromUserTable = false;
                        getUserBaseContacts();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mEmptyViewIcon = findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = findViewById(R.id.empty_view_title);
        mEmptyViewDescription = findViewById(R.id.empty_view_description);
        // The empty state starts hidden, and the observers show the icon and description when a
        // result is empty.
        mEmptyViewIcon.setVisibility(View.GONE);
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewDescription.setVisibility(View.GONE);

        mEmptyViewTitle.setText(mContext.getResources().getString(R.string.select_users));
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.near_me_empty_msg));
        mEmptyViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_empty_screen_select_member));
        // Handles an ACTION_SEARCH intent that launched the activity; onNewIntent covers later
        // ones.
        handleSearch();
    }

    /**
     * Request code used to pick out a contact-picker result in onActivityResult.
     */
    private final static int PICK_CONTACT = 1987;

    /**
     * From API 23 on, a missing READ_CONTACTS permission is requested with code 98080 and answered
     * in onRequestPermissionsResult. Otherwise the invite screen opens directly.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(SearchUserActivity.this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                SearchUserActivity.askPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 98080);
            } else {
                Intent inviteContact = new Intent(SearchUserActivity.this, InviteUsersActivity.class);
                startActivity(inviteContact);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        } else {
            Intent inviteContact = new Intent(SearchUserActivity.this, InviteUsersActivity.class);
            startActivity(inviteContact);
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that handleSearch, which reads getIntent, sees the new intent and
        // not the one that first started the activity.
        setIntent(intent);
        handleSearch();
    }

    private void handleSearch() {
        // Get the intent, verify the action and get the query
        Intent intent = getIntent();

        // ACTION_SEARCH puts the query into the search field and runs a full-name search.
        // ACTION_VIEW only shows a toast built from the intent's data string.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (Utilities.has(query) && query.length() > 0) {
                searchColumnIndex = 0;
                if (null != searchText) {
                    searchText.setText(query);
                    getUsers();
                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String query = "selected search suggestion " + intent.getDataString();
            Toast.makeText(this, query, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a share chooser with an invitation that includes the current user's formatted name and
     * a store link for this package, then marks the user as shared and saves it. mApp.mUser is
     * read here without a null check.
     */
    private void shareApp() {
        String shareMessage = User.toCamelCase(mApp.mUser.getFullname()) + " has invited you to download this app called Spoint. \n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Spoint live location tracking app for Family & Friends safety.");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(sendIntent, "Spoint live location tracking app for Family & Friends safety."));
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);

        mApp.mUser.setShareApp(true);
        mApp.updateUser();
    }

    private void setadapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A tapped row stores its user in the static SpointApplication.mSelectedUser instead of
        // putting it in the intent, then opens UserProfileActivity.
        mAdapter = new UserSearchAdapter(SearchUserActivity.this, mUsers, new RecyclerViewClick() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "RecyclerViewClick");
            }

            @Override
            public void onClick(View v, User mUser) {
                Intent intent = new Intent(mContext, UserProfileActivity.class);
                SpointApplication.mSelectedUser = mUser;
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        }, SearchUserActivity.this, false, isMapUser ? false : true, databaseRepository);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Clears the current rows and asks for contact-matched users; the answer arrives in
     * observerUsersBasedOnContacts.
     */
    private void getUserBaseContacts() {
        mUsers.clear();
        searchUserViewModel.getUserBaseContacts();
    }

    private void observerUsersBasedOnContacts() {
        searchUserViewModel.getUsersBasedOnContacts().observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                if (users != null) {
                    // Replaces the list reference rather than copying into it, so mUsers now
                    // points to the list the LiveData delivered.
                    mUsers = users;
                    if (mUsers.size() > 0) {
                        // Both names pass through User.toCamelCase before String.compareTo, so
                        // every row is compared in the same formatted form.
                        Collections.sort(mUsers, new Comparator<User>() {
                            @Override
                            public int compare(final User object1, final User object2) {
                                return User.toCamelCase(object1.getFullname()).compareTo(User.toCamelCase(object2.getFullname()));
                            }
                        });
                    }
                    // An empty list and a null list both show the empty icon and description, and
                    // the title stays hidden in every case.
                    if (mUsers.size() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                        mEmptyViewTitle.setVisibility(View.GONE);
                        mEmptyViewIcon.setVisibility(View.VISIBLE);
                        mEmptyViewDescription.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyViewTitle.setVisibility(View.GONE);
                        mEmptyViewIcon.setVisibility(View.GONE);
                        mEmptyViewDescription.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }

                    if (mAdapter != null) {
                        mAdapter.addItems(mUsers);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Only reached if the adapter has not been built yet.
                        setadapter();
                    }
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mEmptyViewDescription.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The query is trimmed and lowercased before it is sent, so "  Ann " is searched as "ann" in
     * the column chosen by searchColumnIndex.
     */
    private void getUsers() {
        try {
            // Cleared here and set back to true by the search observer, which blocks overlapping
            // searches from the text field and the keyboard action.
            isCompleted = false;
            String searchColumn = "fullname";
            if (searchColumnIndex == 1) {
                searchColumn = "username";
            }
            searchUserViewModel.searchUser(
                    searchText.getText().toString().trim().toLowerCase(), searchColumn
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observeSearchUser() {
        // A null last-visible marker means the first page, so the old rows are dropped. Otherwise
        // the page is appended, and only the adapter's loading footer is removed.
        searchUserViewModel.getAllSearchUser().observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                try {
                    if (searchUserViewModel.getLastVisible() == null) {
                        mAdapter.clear();
                        mUsers.clear();
                    } else {
                        mAdapter.removeLoadingFooter();
                    }
                    if (null != users && users.size() > 0) {
                        for (User user : users) {
                            // Skips null entries and the signed-in user, comparing the user's id
                            // with the current uid without regard to case.
                            if (null != user && !user.getId().equalsIgnoreCase(authRepository.getCurrentUid())) {
                                mUsers.add(user);
                            }
                        }
                        if (mUsers.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewIcon.setVisibility(View.VISIBLE);
                            mEmptyViewDescription.setVisibility(View.VISIBLE);
                        } else {
                            Collections.sort(mUsers, new Comparator<User>() {
                                @Override
                                public int compare(final User object1, final User object2) {
                                    return User.toCamelCase(object1.getFullname()).compareTo(User.toCamelCase(object2.getFullname()));
                                }
                            });
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewIcon.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        // The adapter's item count decides how rows are added. A count of 0, 30 or
                        // 60 takes addAll, while a count such as 45 takes setUserList with the
                        // whole list.
                        if (mAdapter.getItemCount() % 30 == 0) {
                            mAdapter.addAll(mUsers);
                        } else {
                            mAdapter.setUserList(mUsers);
                        }
                    } else {
                        // An empty full-name search is retried once on the "username" column.
                        // Setting searchColumnIndex to 1 first stops a second retry.
                        if (mUsers.size() == 0 && searchColumnIndex == 0) {
                            searchColumnIndex = 1;
                            getUsers();
                        }
                    }
                    // Sets the loading flag from the page-size rule described on mIsLoading.
                    if (mUsers.size() % 30 == 0) {
                        mIsLoading = false;
                    } else {
                        mIsLoading = true;
                    }
                    isCompleted = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Resets the flag even when an exception is caught, so a failure in this
                    // callback does not block later searches.
                    isCompleted = true;
                }
            }
        });
    }

    @Override
    public void selectedUser(User mSelectedMember) {
        if (mSelectedMember != null) {
            if (isMapUser) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        }
    }

    @Override
    public void unfollow(User user) {
        if (user != null) {
            // Passes only the user's id to the view model.
            searchUserViewModel.unFollowUser(user.getId());
        }
    }

    @Override
    public void cancelContactRequest(User user) {
        if (user != null) {
            searchUserViewModel.cancelContactRequest(user.getId());
            prepareCancelNotification(user);
        }

    }

    /**
     * Builds a request-cancelled notification from the current user's details and sends it to the
     * target's device type. It then raises the target's unread counter by one on the local User
     * object and saves that object. Exceptions are printed and swallowed.
     */
    private void prepareCancelNotification(User user) {
        try {
            Notification notification = new Notification();
            notification.setMessage("Follower request cancelled from " + User.toCamelCase(mApp.mUser.getFullname()));
            notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT);
            notification.setTimestamp(System.currentTimeMillis());
            notification.setCreatedBy(authRepository.getCurrentUid());
            notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notification.setSenderId(mApp.mUser.getId());
            notification.setReceiverName(User.toCamelCase(user.getFullname()));
            notification.setUser(user);
            mApp.sendNotification(user.getId(), notification, user.getDeviceType(), true);
            user.setUnreadNotification(user.getUnreadNotification() + 1);
            mApp.updateUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void validateContactRequest(User user) {
        // A contact request needs the target's phone number; a blank or missing one shows the
        // mandatory-number dialog.
        if (Utilities.has(user.getPhoneNumber())) {
            // Stops a request whose target number is contained in the current user's own number.
            // For example, an own number of "+441234" contains "1234", which shows the
            // invalid-number dialog.
            if (!mApp.getCurrentUserPhoneNumber().contains(user.getPhoneNumber())) {
                ContactRequest request = new ContactRequest();
                // A private account gets a pending SEND request, and a public one is accepted at
                // once. Every permission flag is switched on in both cases.
                if (user.isPrivateAccount()) {
                    request.setRequestStatus(Constants.CONTACT_REQUEST_SEND);
                } else {
                    request.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                }
                request.setNotification(true);
                request.setSeeLocation(true);
                request.setSeeTimeline(true);
                request.setCheckIn(true);
                request.setMessage(true);
                request.setSender(mApp.getCurrentUserPhoneNumber());
                // The receiver number is trimmed, while the sender is the current user's number
                // exactly as the application returns it.
                request.setReceiver(user.getPhoneNumber().trim());
                request.setTimestamp(Utilities.getCurrentTime());

                saveContactRequest(request, user);
                // Logs the add-friends event only when the home screen's friend list exists and is
                // still empty, that is, when this is the first friend.
                if (null != HomeFragment.mFriends && HomeFragment.mFriends.size() == 0) {
                    SpointApplication.logAddFriendsEvent("true");
                }
            } else {
                new AlertDialogClass(mContext, getResources().getString(R.string.valid_mobile_number), false, true);
            }
        } else {
            new AlertDialogClass(mContext, getResources().getString(R.string.mobile_number_mandatory), false, true);
        }
    }

    /**
     * Saves the request under the target's id and then reacts to the stored result. A null result
     * means the request just built decides the outcome, and otherwise the stored status decides.
     * An ACCEPT on a public account notifies the target and writes the reverse following. A SEND
     * notifies the target and stores the request unchanged.
     */
    private void saveContactRequest(ContactRequest request, User user) {
        searchUserViewModel.saveContactRequest(user.getId(), request);
        searchUserViewModel.observeSaveRequest().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(ContactRequest contactRequest) {
                if (contactRequest == null) {
                    if (request.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                        if (!user.isPrivateAccount()) {
                            prepareNotification(user);
                            setFollowing(request, user.getId());
                        }
                    } else if (request.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification(user);
                        saveContactRequestSelf(request, user);
                    }
                } else {
                    if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification(user);
                        saveContactRequestSelf(request, user);
                    } else if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                        if (!user.isPrivateAccount()) {
                            prepareNotification(user);
                            setFollowing(request, user.getId());
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the reverse of an accepted request. With sender A and receiver B, the copy has sender
     * B and receiver A, is marked ACCEPT and is saved through setFollowingSelf under the target's
     * id.
     */
    private void setFollowing(ContactRequest request, String userId) {
        try {
            ContactRequest mirrorRequest = new ContactRequest();
            mirrorRequest.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            mirrorRequest.setSeeLocation(true);
            mirrorRequest.setSeeTimeline(true);
            mirrorRequest.setCheckIn(true);
            mirrorRequest.setNotification(true);
            mirrorRequest.setSender(request.getReceiver());
            mirrorRequest.setReceiver(request.getSender());
            mirrorRequest.setTimestamp(Utilities.getCurrentTime());
            searchUserViewModel.setFollowingSelf(userId, mirrorRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the request, as built, to the same view model call that setFollowing uses.
     */
    private void saveContactRequestSelf(ContactRequest request, User user) {
        searchUserViewModel.setFollowingSelf(user.getId(), request);
    }

    /**
     * A private target gets a FOLLOWER_REQUEST notification and a "request sent" toast, while a
     * public target gets an ACCEPTED_DIRECTLY notification and a "started following" toast. After
     * that, the send and the unread-counter update work as they do in prepareCancelNotification.
     */
    private void prepareNotification(User user) {
        try {
            com.torleria.spointApp.utils.Log.i(TAG, "prepareNotification");
            Notification notification = new Notification();
            if (user.isPrivateAccount()) {
                mApp.makeText("Follow request sent");
                notification.setMessage("Follower request recieved from " + User.toCamelCase(mApp.mUser.getFullname()));
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST);
            } else {
                mApp.makeText("You started following");
                notification.setMessage(User.toCamelCase(mApp.mUser.getFullname()) + " has started following you.");
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY);
            }
            notification.setTimestamp(System.currentTimeMillis());
            notification.setCreatedBy(authRepository.getCurrentUid());
            notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notification.setSenderId(mApp.mUser.getId());
            notification.setReceiverName(User.toCamelCase(user.getFullname()));
            notification.setUser(user);
            mApp.sendNotification(user.getId(), notification, user.getDeviceType(), true);
            user.setUnreadNotification(user.getUnreadNotification() + 1);
            mApp.updateUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both social switches. It separates a finger tap from a setChecked call made in
     * code.
     */
    private boolean isTouched = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Contact-picker results are handled here and Google sign-in results are checked here.
        // Every other request code goes to the Facebook CallbackManager.
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    String phoneNumber = null;
                    try {
                        Uri contactUri = data.getData();
                        if (null != contactUri) {
                            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                // The picked contact's _ID is used as CONTACT_ID in the
                                // phone-number query below. The second query runs only when
                                // HAS_PHONE_NUMBER is "1".
                                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                if (hasPhone.equalsIgnoreCase("1")) {
                                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                                    if (null != phones) {
                                        // Only the first phone row is read when a contact has
                                        // several numbers.
                                        phones.moveToFirst();
                                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        System.out.println("number is:" + phoneNumber);
                                    }

                                }
                            }

                            // With a number found, an SMS composer opens with the recipient and a
                            // store link already filled in. Otherwise a toast asks for another
                            // contact.
                            if (Utilities.has(phoneNumber)) {
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", phoneNumber);
                                smsIntent.putExtra("sms_body", "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                                startActivity(smsIntent);
                                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                            } else {
                                mApp.makeText("No contact number found. Please select another contact");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when sign-in fails, and the switch is then
                    // flipped back to its earlier state.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                } catch (ApiException e) {
                    Log.w(TAG, "Google sign in failed", e);
                    google_switch_btn.setChecked(!google_switch_btn.isChecked());
                }
                break;
            default:
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Requests the permissions only on API 23 and up and does nothing below that. Exceptions are
     * printed and swallowed.
     */
    public static void askPermissions(Activity activity, String[] permissions, int permission_code) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(permissions, permission_code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Make sure it's our original READ_CONTACTS request
        if (requestCode == 98080 && grantResults.length > 0) {
            // A denied permission falls back to the share chooser, and a granted one opens the
            // invite screen.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                shareApp();
            } else {
                Intent inviteContact = new Intent(SearchUserActivity.this, InviteUsersActivity.class);
                startActivity(inviteContact);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the view model's onCleared directly whenever the activity is destroyed.
        searchUserViewModel.onCleared();
    }
}
