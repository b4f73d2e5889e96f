/*
 * Shows one user's followers, or the users they follow, in a searchable list. It also handles
 * follow, unfollow, remove, and accept, reject or cancel of follow requests. The host sets the
 * user id and the page before the view exists; onViewCreated restores them, builds the adapters,
 * asks FollowerViewModel to load and observes the result to swap between the list and an empty
 * view. Rows call back through ContactRequestInterface, and most actions confirm in an
 * AlertDialogClass dialog before handing the write to the view model. Accepting a request pushes a
 * notification, records a following entry, then checks the current user's following list and
 * offers to follow back if the sender is not in it.
 */
package com.torleria.spointApp.ui.friend.connections.follower;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.torleria.spointApp.adapter.FollowingAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.interfaces.ContactRequestInterface;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The adapters receive this fragment as their ContactRequestInterface, so selectedUser, remove,
 * follow and request below are triggered from list rows.
 */
public class FollowerFragment extends DaggerFragment implements ContactRequestInterface {
    private static final String TAG = FollowerFragment.class.getSimpleName();

    @Inject
    AuthRepository authRepository;

    @Inject
    DatabaseRepository databaseRepository;

    @Inject
    ViewModelProviderFactory providerFactory;

    private FollowerViewModel followerViewModel;
    /**
     * Static, so every instance shares it; only newInstance sets it, and it holds the application
     * context rather than an activity.
     */
    private static Context mContext;
    private String mCurrentUserId;
    /**
     * Passed to both adapters when they are built, so both start from the same empty list; loaded
     * data is later set on the adapter itself.
     */
    private List<ContactRequest> mfollowersList = new ArrayList<>();
    private FollowerAdapter mFollowerAdapter;
    // The Following page (setFollowing): whom mCurrentUserId follows, in FollowingAdapter rows.
    private boolean mFollowing;
    private FollowingAdapter mFollowingAdapter;
    private RecyclerView mFollowersRecyclerview;
    private AppCompatImageView mEmptyViewIcon;
    private AppCompatTextView mEmptyViewTitle;
    private AppCompatTextView mEmptyViewDescription;

    private int count = 0;

    public FollowerFragment() {

    }

    private SpointApplication mApp;

    /**
     * Only stores the application context; the user id and page must still be set with
     * setCurrentUserId and setFollowing before the view is created.
     */
    public static FollowerFragment newInstance(Context context) {
        mContext = context.getApplicationContext();
        return new FollowerFragment();
    }


    /**
     * Must be called before onViewCreated, because the adapter and the initial load both read
     * mCurrentUserId there. The id and the page are saved with the fragment's state, so a fragment
     * the system restores keeps them.
     */
    public void setCurrentUserId(String userId) {
        mCurrentUserId = userId;
    }

    /**
     * Picks the page: true for the Following list, false for Followers, and like the user id it
     * must be set before onViewCreated.
     */
    public void setFollowing(boolean following) {
        mFollowing = following;
    }

    /**
     * The keys "userid" and "following" must match the ones read back in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userid", mCurrentUserId);
        outState.putBoolean("following", mFollowing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_followers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored values override whatever the setters stored, and they are read before the view
        // model, adapters and load below use them.
        if (savedInstanceState != null) {
            mCurrentUserId = savedInstanceState.getString("userid");
            mFollowing = savedInstanceState.getBoolean("following");
        }
        mApp = (SpointApplication) getActivity().getApplication();
        // Scoped to this fragment's own ViewModelStore, so each FollowerFragment instance gets its
        // own FollowerViewModel.
        followerViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(FollowerViewModel.class);
        // Must run before getFollower so the view model knows which list the load should produce.
        followerViewModel.showFollowing(mFollowing);
        mFollowersRecyclerview = view.findViewById(R.id.followers_recycler_view);
        // The follower adapter is always built and attached first, even on the Following page, so
        // the list has an adapter before any data arrives.
        mFollowerAdapter = new FollowerAdapter(getActivity(), mfollowersList, FollowerFragment.this, mApp, false, mCurrentUserId, databaseRepository);
        // Null on the Followers page; later uses of mFollowingAdapter sit behind a check that
        // mFollowing is true.
        mFollowingAdapter = mFollowing ? new FollowingAdapter(getActivity(), mfollowersList, FollowerFragment.this, mCurrentUserId, databaseRepository) : null;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mFollowersRecyclerview.setLayoutManager(linearLayoutManager);
        mFollowersRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mFollowersRecyclerview.setAdapter(mFollowerAdapter);

        mEmptyViewIcon = view.findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = view.findViewById(R.id.empty_view_title);
        mEmptyViewDescription = view.findViewById(R.id.empty_view_description);
        mEmptyViewIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty_screen_select_member));
        mEmptyViewIcon.setVisibility(View.GONE);
        // The title stays hidden in both the loaded and the empty state; only the icon and
        // description make up the empty view.
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewTitle.setText(getActivity().getResources().getString(R.string.followers));
        mEmptyViewDescription.setText(getActivity().getResources().getString(R.string.follower_empty_msg));

        final AppCompatEditText searchText = view.findViewById(R.id.search_edit);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both branches return false, leaving the event unconsumed so the keyboard's
                // default handling still runs after the filter starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (mFollowing ? mFollowingAdapter : mFollowerAdapter).getFilter().filter(v.getText().toString());
                    return false;
                }
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the adapter of the current page, so typing and the search
                // action give the same result.
                if (mFollowerAdapter != null) {
                    (mFollowing ? mFollowingAdapter : mFollowerAdapter).getFilter().filter(searchText.getText().toString());
                }
            }
        });

        // The load is requested before the observer is attached; LiveData hands its latest value
        // to a newly active observer, so an early result is still delivered.
        getFollower();
        observeFollower();
    }

    private void getFollower() {
        followerViewModel.loadFollower(mCurrentUserId);
    }

    private void observeFollower() {

        // Tied to the view lifecycle, so updates stop when the view is destroyed and start again
        // for a new view.
        followerViewModel.getAllFollower().observe(getViewLifecycleOwner(), new Observer<List<ContactRequest>>() {
            @Override
            public void onChanged(List<ContactRequest> followers) {
                // A non-empty list fills the adapter and shows the list; an empty list hides the
                // list and shows the icon and the empty description.
                if (followers.size() != 0) {
                    try {
                        if (mFollowing) {
                            mFollowingAdapter.setFollowingList(followers);
                            // Attaching the adapter on each update also replaces the follower
                            // adapter that onViewCreated set on the Following page.
                            mFollowersRecyclerview.setAdapter(mFollowingAdapter);
                        } else {
                            mFollowerAdapter.setFollowerList(followers);
                            mFollowersRecyclerview.setAdapter(mFollowerAdapter);
                        }

                        mEmptyViewIcon.setVisibility(View.GONE);
                        mEmptyViewTitle.setVisibility(View.GONE);
                        mEmptyViewDescription.setVisibility(View.GONE);
                        mFollowersRecyclerview.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewDescription.setVisibility(View.VISIBLE);
                    mFollowersRecyclerview.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Selecting a row is treated as an unfollow; a null request is ignored.
     */
    @Override
    public void selectedUser(ContactRequest request) {
        if (request == null)
            return;
        unfollow(request);
    }


    private void unfollow(final ContactRequest contactRequest) {
        // The user object is needed both for the name in the dialog and for the id passed to
        // unFollowUser; without it only a toast is shown.
        if (contactRequest != null && contactRequest.getUser() != null) {
            new AlertDialogClass(getActivity(), "Do you want to unfollow " + User.toCamelCase(contactRequest.getUser().getFullname()) + "?", new AlertDialogCallBack() {
                @Override
                public void positive(boolean action) {
                    followerViewModel.unFollowUser(contactRequest.getUser().getId());
                }
            });
        } else
            mApp.makeText("User not exists");
    }

    @Override
    public void remove(final ContactRequest contactRequest) {
        // The name must be non-null because it goes into the dialog text; when any check fails
        // nothing happens and no message is shown.
        if (contactRequest != null && contactRequest != null && contactRequest.getUser() != null && contactRequest.getUser().getFullname() != null) {
            new AlertDialogClass(getActivity(), "Do you want to remove " + User.toCamelCase(contactRequest.getUser().getFullname()) + "?", new AlertDialogCallBack() {
                @Override
                public void positive(boolean action) {
                    followerViewModel.removeContactRequest(contactRequest.getUser().getId());
                }
            });

        }
    }

    /**
     * contactRequest.getUser() must be non-null. A private account gets a pending SEND request,
     * while a public one is followed immediately with ACCEPT. All visibility flags start enabled.
     */
    @Override
    public void follow(final ContactRequest contactRequest) {

        // Built fresh instead of reusing the row's request, so only the status, flags, phone
        // numbers and timestamp set here are saved.
        ContactRequest request = new ContactRequest();
        if (contactRequest.getUser().isPrivateAccount()) {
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
        request.setReceiver(contactRequest.getUser().getPhoneNumber());
        request.setTimestamp(Utilities.getCurrentTime());
        saveContactRequest(request, contactRequest.getUser());
        // The add-friends event is logged only when HomeFragment's friend list exists and is
        // empty.
        if (HomeFragment.mFriends != null && HomeFragment.mFriends.size() == 0) {
            SpointApplication.logAddFriendsEvent("true");
        }
    }

    /**
     * Starts the save, then reacts to its result in the observer, which uses this fragment, not
     * its view, as lifecycle owner.
     */
    private void saveContactRequest(final ContactRequest request, final User user) {
        followerViewModel.saveContactRequest(user.getId(), request);
        followerViewModel.observeSaveRequest().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(ContactRequest contactRequest) {
                // A null result is judged by the status that was sent, and otherwise by the
                // returned status. SEND always leads to a notification and a self entry, while
                // ACCEPT does so only for a public account. For example, a public user with
                // request ACCEPT and a null result gets both, while a private user whose returned
                // status is ACCEPT gets neither.
                if (contactRequest == null) {
                    if (request.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                        if (!user.isPrivateAccount()) {
                            prepareNotification(user, request.getReceiver());
                            saveContactRequestSelf(request, user);
                        }
                    } else if (request.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification(user, request.getReceiver());
                        saveContactRequestSelf(request, user);
                    }
                } else {
                    if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                        prepareNotification(user, request.getReceiver());
                        saveContactRequestSelf(request, user);
                    } else if (contactRequest.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                        if (!user.isPrivateAccount()) {
                            prepareNotification(user, request.getReceiver());
                            saveContactRequestSelf(request, user);
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the same request, with the other user's id, to setFollowingSelf once the save result
     * has come back.
     */
    private void saveContactRequestSelf(ContactRequest request, User user) {
        followerViewModel.setFollowingSelf(user.getId(), request);
    }

    /**
     * The wording and type follow the target account: private sends a request notification and
     * toasts "Follow request sent", public sends a direct-follow notification. The target's unread
     * count then rises by one, e.g. 3 to 4, and the user is saved through updateUser. Any
     * exception is printed, and the steps after it are skipped.
     */
    private void prepareNotification(User user, String receiver) {
        try {
            Log.i(TAG, "prepareNotification");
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
     * The cancel notification is sent right after the view model call, without waiting for a
     * result.
     */
    private void cancelContactRequest(ContactRequest request, final User user) {
        followerViewModel.cancelContactRequest(user.getId());
        prepareCancelNotification(user);
    }

    private void prepareCancelNotification(User user) {
        try {
            Log.i(TAG, "prepareCancelNotification");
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
            // isRequested is cleared before updateUser, so the user is stored without the pending
            // flag, together with the raised unread count.
            user.isRequested = false;
            mApp.updateUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ACCEPT, REJECT and CANCEL open a dialog; other status values are ignored, as are
     * requests without a user or with an empty name.
     */
    @Override
    public void request(final ContactRequest request, int requestStatus) {
        if (request != null && request.getUser() != null && User.toCamelCase(request.getUser().getFullname()) != null && !request.getUser().getFullname().isEmpty()) {
            if (requestStatus == Constants.CONTACT_REQUEST_ACCEPT) {
                new AlertDialogClass(getActivity(), "Do you want to accept " + User.toCamelCase(request.getUser().getFullname()) + " request?", new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean action) {
                        accept(request);
                    }
                });
            } else if (requestStatus == Constants.CONTACT_REQUEST_REJECT) {
                new AlertDialogClass(getActivity(), "Do you want to reject " + User.toCamelCase(request.getUser().getFullname()) + " request?", new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean action) {
                        reject(request);
                    }
                });
            } else if (requestStatus == Constants.CONTACT_REQUEST_CANCEL) {
                new AlertDialogClass(getActivity(), "Do you want to cancel request?", new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean action) {
                        cancelContactRequest(request, request.getUser());
                    }
                });
            }
        }
    }

    private void accept(final ContactRequest request) {
        try {
            // The user is kept in locals because the request's user is set to null before the
            // request is sent.
            final String uuid = request.getUser().getId();
            final User senderUser = request.getUser();
            request.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            request.setUser(null);
            followerViewModel.acceptContactRequest(uuid, request);
            // On SUCCESS the three follow-up steps run in order, on ERROR the message is shown in
            // a snackbar, and any other status does nothing.
            followerViewModel.observeAcceptRequestState().observe(this, new Observer<StateResource>() {
                @Override
                public void onChanged(StateResource stateResource) {
                    if (stateResource != null) {
                        switch (stateResource.status) {
                            case SUCCESS: {
                                // pushNotification returns at once because its work runs on its
                                // own thread; setFollowing and getFriends then run in this
                                // observer.
                                pushNotification(true, senderUser);
                                setFollowing(uuid);
                                getFriends(uuid, senderUser);
                            }
                            break;
                            case ERROR: {
                                showSnackBar(stateResource.message);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sender and receiver come from SpointApplication.mSelectedContact, not from the accepted
     * request; if that contact is null, the exception is printed and nothing is written.
     */
    private void setFollowing(String uuid) {
        try {
            ContactRequest contactRequest = new ContactRequest();
            contactRequest.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            contactRequest.setSeeLocation(true);
            contactRequest.setSeeTimeline(true);
            contactRequest.setCheckIn(true);
            contactRequest.setNotification(true);
            contactRequest.setSender(SpointApplication.mSelectedContact.getSender());
            contactRequest.setReceiver(SpointApplication.mSelectedContact.getReceiver());
            contactRequest.setTimestamp(Utilities.getCurrentTime());
            followerViewModel.setFollowing(uuid, contactRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFriends(final String uuid, final User senderUser) {

        // Loads the current user's following list so the observer can check whether the new
        // follower is already in it.
        followerViewModel.loadFollowing(authRepository.getCurrentUid());
        followerViewModel.getAllFollowing().observe(this, new Observer<List<ContactRequest>>() {
            @Override
            public void onChanged(List<ContactRequest> friends) {
                boolean found = false;
                for (ContactRequest request : friends) {
                    if (request != null) {
                        // True whenever a non-null entry's key equals uuid, whatever its status;
                        // for example, an entry with key uuid and status SEND counts as found.
                        if (((request.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) && (request.getKey().equals(uuid))) || (request.getKey().equals(uuid))) {
                            found = true;
                        }
                    }
                }

                // The follow-back dialog appears only when no entry matches, and each later update
                // of the list repeats this check.
                if (!found) {
                    askToFollowBack(senderUser);
                }
            }
        });
    }


    private void askToFollowBack(final User senderUser) {
        try {
            new AlertDialogClass(getActivity(), "Do you want to follow back?", new AlertDialogCallBack() {
                @Override
                public void positive(boolean action) {
                    try {
                        ContactRequest request = new ContactRequest();

                        // Same status rule as follow: a private sender gets a pending SEND
                        // request, a public one ACCEPT.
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
                        request.setSender(mApp.getCurrentUserPhoneNumber());
                        // The receiver is the trimmed sender of the selected contact; when that is
                        // null or empty the receiver stays unset.
                        if (SpointApplication.mSelectedContact != null && SpointApplication.mSelectedContact.getSender() != null && !SpointApplication.mSelectedContact.getSender().isEmpty()) {
                            request.setReceiver(SpointApplication.mSelectedContact.getSender().trim());
                        }
                        request.setTimestamp(Utilities.getCurrentTime());
                        saveContactRequest(request, senderUser);
                        if (HomeFragment.mFriends != null && HomeFragment.mFriends.size() == 0) {
                            SpointApplication.logAddFriendsEvent("true");
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "Exception " + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "Exception occured when askToFollowBack: " + e.getMessage());
        }
    }

    /**
     * Runs on a new thread so the two network sends stay off the UI thread. Both the in-app
     * notification and the push target the given user, the request's sender.
     */
    private void pushNotification(final boolean isAccepted, final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Notification notification = new Notification();
                    if (isAccepted) {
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
                    // The key is the current user's id, the same value as the sender id above.
                    notification.setKey(mApp.mUser.getId());

                    // The in-app notification is stored first; the push built below reuses its
                    // message and type, and the type also serves as the title.
                    mApp.sendNotification(user.getId(), notification);

                    PushNotification pushNotificationData = new PushNotification();
                    pushNotificationData.deviceType = user.getDeviceType();
                    pushNotificationData.message = notification.getMessage();
                    pushNotificationData.type = notification.getNotificationType();
                    pushNotificationData.title = notification.getNotificationType();
                    pushNotificationData.token = user.getToken();

                    mApp.sendPN(pushNotificationData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The reject call and the rejection notification start together; the notification does not
     * wait for the view model.
     */
    private void reject(final ContactRequest request) {
        followerViewModel.rejectContactRequest(request.getUser().getId());
        pushNotification(false, request.getUser());
    }


    /**
     * Anchored to the activity's content view rather than to this fragment's layout.
     */
    private void showSnackBar(final String message) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment itself is destroyed, not merely when its view is.
        followerViewModel.onCleared();
    }
}
