/*
 * Shows the signed-in user's incoming follower requests and lets them accept or reject each one.
 * onCreate builds the view model through the injected factory. init then wires the toolbar, list
 * and empty state and starts getFollowers, whose LiveData observer switches between the list and
 * the empty message. The adapter calls back through request, which confirms with a dialog and then
 * runs accept or reject. A successful accept notifies the sender, writes the following record from
 * the shared selected contact, and checks the user's followings to offer a follow-back, which
 * saves a new request and notifies that user.
 */
package com.torleria.spointApp.ui.request;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.FollowerAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.interfaces.ContactRequestInterface;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Implements ContactRequestInterface so FollowerAdapter rows can report accept and reject actions
 * back to this screen; follow, remove and selectedUser have empty bodies here.
 */
public class RequestsActivity extends BaseActivity implements ContactRequestInterface {

    private static final String TAG = RequestsActivity.class.getSimpleName();

    /**
     * Set by the members injector before onCreate uses it to build RequestViewModel.
     */
    @Inject
    ViewModelProviderFactory providerFactory;

    /**
     * Holds this activity itself, used for resources and dialogs.
     */
    private Context mContext;

    private RecyclerView mRequestRecyclerview;
    private FollowerAdapter mRequestAdapter;

    private AppCompatImageView mEmptyViewIcon;
    private AppCompatTextView mEmptyViewTitle;
    private AppCompatTextView mEmptyViewDescription;

    /**
     * Shared by the load, accept, reject and follow-back steps; its onCleared is called from
     * onDestroy.
     */
    private RequestViewModel requestViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
        mContext = this;
        // mApp supplies the current user and the send and update helpers used by the notification
        // steps.
        mApp = (SpointApplication) getApplication();
        // Scoped to this activity's ViewModelStore, so the same RequestViewModel instance is
        // returned across configuration changes.
        requestViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(RequestViewModel.class);
        init();
    }

    /**
     * Any exception during setup is printed and swallowed, leaving the screen partly built rather
     * than closing it.
     */
    private void init() {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setTitle("");
            }

            AppCompatTextView toolbarTitle = toolbar.findViewById(R.id.title);
            toolbarTitle.setText("Requests");

            AppCompatImageView backButton = toolbar.findViewById(R.id.imgToolbarBack);
            // The back arrow and system back (onBackPressed) both close the screen with the same
            // reverse slide animation.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                }
            });

            mRequestRecyclerview = findViewById(R.id.followers_recycler_view);

            // The adapter needs the current user's id, so it is created only once the application
            // holds a user; it starts with an empty list that getFollowers fills.
            if (mApp != null && mApp.mUser != null) {
                mRequestAdapter = new FollowerAdapter(this, new ArrayList<>(), this,
                        mApp, true, mApp.mUser.getId(), databaseRepository);
            }
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRequestRecyclerview.setLayoutManager(mLayoutManager);
            mRequestRecyclerview.setItemAnimator(new DefaultItemAnimator());
            mRequestRecyclerview.setAdapter(mRequestAdapter);

            mEmptyViewIcon = findViewById(R.id.empty_view_icon);
            mEmptyViewTitle = findViewById(R.id.empty_view_title);
            mEmptyViewDescription = findViewById(R.id.empty_view_description);

            // Icon and title stay hidden in both the initial and the empty state; getFollowers
            // toggles the description and the list.
            mEmptyViewIcon.setVisibility(View.GONE);
            mEmptyViewTitle.setVisibility(View.GONE);
            mEmptyViewTitle.setText(mContext.getResources().getString(R.string.requests));
            mEmptyViewDescription.setText(mContext.getResources().getString(R.string.request_empty_msg));
            // Runs last so the views the observer touches are already looked up.
            getFollowers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getFollowers() {
        try {
            // Starts the load for the current auth uid, then observes; the observer receives each
            // value the LiveData emits while the activity is at least started.
            requestViewModel.loadFollower(authRepository.getCurrentUid());
            requestViewModel.getAllFollower().observe(this, new Observer<List<ContactRequest>>() {
                @Override
                public void onChanged(List<ContactRequest> contactRequests) {
                    // Null and empty lists are handled the same way: the list is hidden and the
                    // empty description shown. Example: a list of 3 requests fills the adapter and
                    // shows the list; a later empty list hides it again.
                    if (contactRequests != null && contactRequests.size() > 0) {
                        mRequestAdapter.setFollowerList(contactRequests);
                        // Setting the adapter again after replacing its data rebinds the
                        // RecyclerView to the new list.
                        mRequestRecyclerview.setAdapter(mRequestAdapter);

                        mEmptyViewIcon.setVisibility(View.GONE);
                        mEmptyViewTitle.setVisibility(View.GONE);
                        mEmptyViewDescription.setVisibility(View.GONE);
                        mRequestRecyclerview.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyViewTitle.setVisibility(View.GONE);
                        mEmptyViewDescription.setVisibility(View.VISIBLE);
                        mRequestRecyclerview.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * action is compared with the accept and reject constants; any other value, a null request or
     * a request without a user does nothing.
     */
    @Override
    public void request(final ContactRequest request, int action) {
        if (action == Constants.CONTACT_REQUEST_ACCEPT) {
            if (request != null && request.getUser() != null) {
                // The dialog names the sender in camel case; accept runs when the dialog invokes
                // positive, and its boolean is not read.
                new AlertDialogClass(this,
                        "Do you want to accept " + User.toCamelCase(request.getUser().getFullname()) + " request?", new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean positive) {
                        accept(request);
                    }
                });
            }
        } else if (action == Constants.CONTACT_REQUEST_REJECT) {
            if (request != null && request.getUser() != null) {
                new AlertDialogClass(this,
                        "Do you want to reject " + User.toCamelCase(request.getUser().getFullname()) + " request?", new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean positive) {
                        reject(request);
                    }
                });
            }
        }
    }

    /**
     * The adapter's follow callback has no effect on this screen.
     */
    @Override
    public void follow(ContactRequest contactRequest) {

    }

    private void accept(final ContactRequest request) {
        try {
            // Sender id and user are captured first because the user is cleared from the request
            // before it goes to the view model, and the success branch still needs both.
            final String uuid = request.getUser().getId();
            final User senderUser = request.getUser();
            // The request is marked accepted before saving, so the stored record carries the
            // accepted status.
            request.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            request.setUser(null);
            requestViewModel.acceptContactRequest(uuid, request);
            // The observer stays registered for the activity's lifetime, so each SUCCESS emission
            // repeats the notify, following and follow-back steps.
            requestViewModel.observeAcceptRequestState().observe(this, new Observer<StateResource>() {
                @Override
                public void onChanged(StateResource stateResource) {
                    if (stateResource != null) {
                        switch (stateResource.status) {
                            // On success the sender is told first, then the following entry is
                            // written, then the followings are checked to decide on a follow-back
                            // offer.
                            case SUCCESS: {
                                pushNotification(true, senderUser);
                                setFollowing(uuid);
                                getFriends(uuid, senderUser);
                            }
                            break;
                            // Errors only show the view model's message in a snackbar; the request
                            // object keeps its accepted status and cleared user.
                            case ERROR: {
                                showSnackBar(stateResource.message);
                            }
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an accepted following record with location, timeline, check-in and notification all
     * enabled, and saves it under the sender's id.
     */
    private void setFollowing(String uuid) {
        try {
            ContactRequest contactRequest = new ContactRequest();
            contactRequest.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            contactRequest.setSeeLocation(true);
            contactRequest.setSeeTimeline(true);
            contactRequest.setCheckIn(true);
            contactRequest.setNotification(true);
            // Sender and receiver come from the static SpointApplication.mSelectedContact, so that
            // contact must be set before an accept; if it is null the call throws and the catch
            // skips the save.
            contactRequest.setSender(SpointApplication.mSelectedContact.getSender());
            contactRequest.setReceiver(SpointApplication.mSelectedContact.getReceiver());
            contactRequest.setTimestamp(Utilities.getCurrentTime());
            requestViewModel.setFollowing(uuid, contactRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Offers to follow back when the accepted sender is not among the current user's followings
    private void getFriends(String uuid, User senderUser) {
        // Loads the current user's followings and checks them for the accepted sender's id.
        requestViewModel.loadFollowing(authRepository.getCurrentUid());
        requestViewModel.getAllFollowing().observe(this, new Observer<List<ContactRequest>>() {
            @Override
            public void onChanged(List<ContactRequest> contactRequests) {
                boolean found = false;
                // A non-null entry counts as found whenever its key equals uuid, whatever its
                // status. Example: keys a and b with uuid c leave found false and open the
                // follow-back dialog.
                for (ContactRequest request : contactRequests) {
                    if (request != null) {
                        if ((request.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) && request.getKey().equals(uuid)) {
                            found = true;
                        } else if (request.getKey().equals(uuid)) {
                            found = true;
                        }
                    }
                }
                if (!found) {
                    askToFollowBack(senderUser);
                }
            }
        });
    }

    /**
     * Builds the reverse request from the current user to the accepted sender.
     */
    private void askToFollowBack(final User senderUser) {
        try {
            new AlertDialogClass(mContext, "Do you want to follow back?", new AlertDialogCallBack() {
                @Override
                public void positive(boolean positive) {
                    // Does nothing unless the shared selected contact and its sender are set,
                    // since the receiver is taken from that sender.
                    if (SpointApplication.mSelectedContact != null && SpointApplication.mSelectedContact.getSender() != null) {
                        ContactRequest request = new ContactRequest();
                        // A private account gets a pending SEND request that needs approval; a
                        // public one is accepted at once.
                        if (senderUser.isPrivateAccount()) {
                            request.setRequestStatus(Constants.CONTACT_REQUEST_SEND);
                        } else {
                            request.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                        }
                        request.setNotification(true);
                        request.setSeeLocation(true);
                        request.setSeeTimeline(true);
                        request.setCheckIn(true);
                        request.setMessage(true);
                        // The sender is the current user's phone number and the receiver is the
                        // trimmed sender value of the selected contact.
                        request.setSender(mApp.getCurrentUserPhoneNumber());
                        request.setReceiver(SpointApplication.mSelectedContact.getSender().trim());
                        request.setTimestamp(Utilities.getCurrentTime());
                        saveContactRequest(request, senderUser);
                        // The add-friends analytics event is logged only when HomeFragment holds a
                        // non-null, empty friend list.
                        if (HomeFragment.mFriends != null && HomeFragment.mFriends.size() == 0) {
                            SpointApplication.logAddFriendsEvent("true");
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception occured when askToFollowBack: " + e.getMessage());
        }
    }

    /**
     * Saves the request under the other user's id and reacts to the request the view model reports
     * back.
     */
    private void saveContactRequest(final ContactRequest request, final User user) {
        requestViewModel.saveContactRequest(user.getId(), request);
        requestViewModel.observeSaveRequest().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(ContactRequest contactRequest) {
                // With no returned request the locally built status decides; otherwise the
                // returned one does. Either way the user is notified and the self copy saved for a
                // SEND status, or for ACCEPT when the account is public. Example: a public user
                // with ACCEPT and a null result gets both; a private user with a returned ACCEPT
                // gets neither.
                if (contactRequest == null) {
                    if (request.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT && !user.isPrivateAccount()) {
                        prepareNotification(user);
                        saveContactRequestSelf(request, user);
                    } else if (request.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification(user);
                        saveContactRequestSelf(request, user);
                    }
                } else if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                    prepareNotification(user);
                    saveContactRequestSelf(request, user);
                } else if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT && !user.isPrivateAccount()) {
                    prepareNotification(user);
                    saveContactRequestSelf(request, user);
                }
            }
        });
    }

    /**
     * Shows a toast, sends an in-app notification to the user and raises their unread count.
     */
    private void prepareNotification(final User user) {
        try {
            Log.i(TAG, "prepareNotification");
            final Notification notification = new Notification();
            // Private accounts get a follower-request notification; public ones get a
            // started-following notification.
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
            // The unread count is raised on the passed user object and then written back through
            // updateUser, e.g. 4 becomes 5.
            user.setUnreadNotification(user.getUnreadNotification() + 1);
            mApp.updateUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same request on the current user's side, keyed by the other user's id.
     */
    private void saveContactRequestSelf(ContactRequest request, User user) {
        requestViewModel.setFollowingSelf(user.getId(), request);
    }

    /**
     * true sends the accepted text and type, false the rejected ones. The recipient is the given
     * user, the request's sender.
     */
    private void pushNotification(boolean isRequestAccepted, User user) {
        try {
            // The notification goes out twice: as an in-app record through sendNotification and as
            // a push through sendPN, using the user's token and device type.
            final Notification notification = new Notification();
            if (isRequestAccepted) {
                notification.setMessage("Follower request accepted by " + User.toCamelCase(mApp.mUser.getFullname()));
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT);
            } else {
                notification.setMessage("Follower request rejected by " + User.toCamelCase(mApp.mUser.getFullname()));
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT);
            }
            notification.setTimestamp(System.currentTimeMillis());
            notification.setCreatedBy(authRepository.getCurrentUid());
            notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notification.setSenderId(mApp.mUser.getId());
            notification.setReceiverName(User.toCamelCase(user.getFullname()));
            // The key is the current user's id, the one who accepted or rejected.
            notification.setKey(mApp.mUser.getId());
            mApp.sendNotification(user.getId(), notification);
            PushNotification pushNotification = new PushNotification();
            pushNotification.message = notification.getMessage();
            pushNotification.deviceType = user.getDeviceType();
            pushNotification.type = notification.getNotificationType();
            // The push title carries the notification type value, the same as type.
            pushNotification.title = notification.getNotificationType();
            pushNotification.token = user.getToken();
            mApp.sendPN(pushNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remove(final ContactRequest request) {

    }

    /**
     * Rejection does not wait for a result: the reject call is made and the rejected notification
     * sent right away. It relies on request.getUser() being non-null, which request checks before
     * showing the dialog.
     */
    private void reject(final ContactRequest request) {
        requestViewModel.rejectContactRequest(request.getUser().getId());
        pushNotification(false, request.getUser());
    }

    /**
     * Anchored to the activity's root content view.
     */
    private void showSnackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the view model's onCleared directly once the activity is destroyed.
        requestViewModel.onCleared();
    }

    /**
     * This adapter callback has no effect on this screen.
     */
    @Override
    public void selectedUser(ContactRequest contactRequest) {

    }
}
