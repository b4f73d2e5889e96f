/*
 * Builds a list of people suggested for the current user to follow: anyone who appears more than
 * three times among the followings, and then the followers, of the user's friends. The user can
 * filter that list and send, cancel or undo follows. onViewCreated copies HomeFragment's friend
 * list, wires the views and adapter, and starts getSuggestedFollowing, which posts
 * getSuggestedFollowers on a handler five seconds later. Both passes append to the shared
 * mSelectedContactRequest, so counts from followings and followers add up. The SearchUser
 * callbacks build a ContactRequest, save it through SuggestionViewModel and notify the other user.
 */
package com.torleria.spointApp.ui.friend.connections.suggestion;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.SuggestionUserAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Log;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SuggestionFragment extends DaggerFragment implements  SearchUser {
    private static final String TAG = SuggestionFragment.class.getSimpleName();
    private RecyclerView messagesList;
    private SuggestionViewModel suggestionViewModel;
    private AppCompatTextView mEmptyViewTitle;
    private AppCompatTextView mEmptyViewDescription;
    private AppCompatImageView mEmptyViewIcon;
    private SuggestionUserAdapter mSuggestionUserAdapter;
    private Context mContext;
    private SpointApplication mApp;
    /**
     * Snapshot of HomeFragment.mFriends taken in onViewCreated; both lookup passes iterate over
     * it.
     */
    private List<User>mFollowingUsers=new ArrayList<>();
    /**
     * Ids of the current friends, used to keep existing friends out of the candidates; both passes
     * append to it.
     */
    private List<String>mUserIds=new ArrayList<>();
    /**
     * Keys already promoted to suggestions, so a person whose count rises further is not added a
     * second time.
     */
    private List<String>mSuggestionUserIds=new ArrayList<>();
    /**
     * Every candidate occurrence, with duplicates kept: the number of entries per key is the count
     * that decides a suggestion.
     */
    private List<ContactRequest> mSelectedContactRequest=new ArrayList<>();
    /**
     * The suggestions shown on screen; setAdapter hands this list to SuggestionUserAdapter, and
     * each addition is followed by notifyDataSetChanged.
     */
    private List<ContactRequest>mFilteredSelectedContactRequest=new ArrayList<>();
    @Inject
    ViewModelProviderFactory providerFactory;
    @Inject
    public AuthRepository authRepository;
    @Inject
    public DatabaseRepository databaseRepository;
    public static SuggestionFragment newInstance() {
        return new SuggestionFragment();
    }
    /**
     * Created along with the fragment; it delays the followers pass, and onDestroy removes the
     * pending callback.
     */
    private Handler handler=new Handler();
    /**
     * Runs the followers pass once, five seconds after getSuggestedFollowing has registered its
     * observers.
     */
    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            getSuggestedFollowers();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.suggestions_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters. mContext must be set before init reads resources, and init must find
        // messagesList before setAdapter attaches to it. The adapter must also exist before the
        // observers start adding suggestions.
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mApp = ((SpointApplication) getActivity().getApplication());
        mFollowingUsers.addAll(HomeFragment.mFriends);
        suggestionViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(SuggestionViewModel.class);
        init(view);
        setAdapter();
        getSuggestedFollowing();
    }
    private void init(View view)
    {
        messagesList=view.findViewById(R.id.messagesList);
        mEmptyViewIcon = view.findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = view.findViewById(R.id.empty_view_title);
        mEmptyViewDescription = view.findViewById(R.id.empty_view_description);
        // The title gets its text but stays hidden; the lookup passes toggle only the description
        // and the icon.
        mEmptyViewTitle.setText(mContext.getResources().getString(R.string.block_users));
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.suggestions_empty_msg));
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_empty_screen_select_member));
        AppCompatEditText searchText= view.findViewById(R.id.search_edit);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filters only on the keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSuggestionUserAdapter.getFilter().filter(v.getText().toString());
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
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
                // Also filters on every edit, so typing narrows the list without pressing search;
                // the null check covers edits made before setAdapter has run.
                if (mSuggestionUserAdapter != null) {
                    mSuggestionUserAdapter.getFilter().filter(searchText.getText().toString());
                }
            }
        });
    }

    /**
     * For each friend, asks the view model to load that friend's followings and observes the
     * result, bound to this fragment's lifecycle. An exception anywhere in the loop shows the
     * empty state.
     */
    private void getSuggestedFollowing() {
        try {
            for (User user:mFollowingUsers)
            {
                mUserIds.add(user.getId());
                suggestionViewModel.loadFollowing(user.getId());
                suggestionViewModel.getAllFollowing().observe(this, new Observer<List<ContactRequest>>() {
                    @Override
                    public void onChanged(List<ContactRequest> contactRequests) {
                        if (contactRequests!=null)
                        {
                            for (ContactRequest request:contactRequests)
                            {
                                // The current user is skipped. Anyone else who is not already a
                                // friend is appended, with one entry per appearance.
                                if (!request.getKey().equalsIgnoreCase(mApp.mUser.getId()))
                                {
                                    if (!mUserIds.contains(request.getKey()))
                                    {
                                        mSelectedContactRequest.add(request);
                                    }
                                }
                                // Suggest a user once they show up more than three times among friends' connections
                                int [] indices = indexOfMultiple(mSelectedContactRequest,request);
                                // Example: if key K is in the followings of four friends, the
                                // fourth append gives four positions, and 4 > 3, so K is
                                // suggested; with only three appearances it is not. The count is
                                // taken even when the request was skipped above; for the current
                                // user's key it stays zero, because such keys are never appended.
                                if (indices.length>3) {
                                    // Keeps one suggestion per key, since the count keeps rising
                                    // with later appearances.
                                    if (!mSuggestionUserIds.contains(request.getKey())) {
                                        mSuggestionUserIds.add(request.getKey());
                                        mFilteredSelectedContactRequest.add(request);
                                        if (mFilteredSelectedContactRequest.size() > 0) {
                                            // Hides the empty state as soon as the first
                                            // suggestion exists.
                                            mEmptyViewTitle.setVisibility(View.GONE);
                                            mEmptyViewDescription.setVisibility(View.GONE);
                                            mEmptyViewIcon.setVisibility(View.GONE);
                                        }
                                        if (mSuggestionUserAdapter != null) {
                                            mSuggestionUserAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                else
                                {
                                    // Below the threshold, the empty state is shown only while
                                    // nothing has been suggested yet, so a below-threshold
                                    // candidate never hides existing suggestions.
                                    if (mFilteredSelectedContactRequest.size()==0)
                                    {
                                        mEmptyViewTitle.setVisibility(View.GONE);
                                        mEmptyViewDescription.setVisibility(View.VISIBLE);
                                        mEmptyViewIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        else {
                            // A null list from the view model is treated as no data.
                            mEmptyViewTitle.setVisibility(View.GONE);
                            mEmptyViewDescription.setVisibility(View.VISIBLE);
                            mEmptyViewIcon.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
            // Starts the followers pass five seconds after all the following observers are
            // registered; onDestroy cancels it if the fragment goes away first.
            handler.postDelayed(runnable,5000);
        }
        catch (Exception e)
        {
            mEmptyViewTitle.setVisibility(View.GONE);
            mEmptyViewDescription.setVisibility(View.VISIBLE);
            mEmptyViewIcon.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }
    /**
     * Counts in the same way as getSuggestedFollowing, but over followers, and adds to the same
     * lists. A person counted twice through followings and twice through followers therefore
     * reaches four and is suggested. Unlike the following pass, a null list or an exception leaves
     * the empty state as it was.
     */
    private void getSuggestedFollowers() {
        try {
            for (User user:mFollowingUsers)
            {
                mUserIds.add(user.getId());
                suggestionViewModel.loadFollower(user.getId());
                suggestionViewModel.getAllFollower().observe(this, new Observer<List<ContactRequest>>() {
                    @Override
                    public void onChanged(List<ContactRequest> contactRequests) {
                        if (contactRequests!=null)
                        {
                            for (ContactRequest request:contactRequests)
                            {
                                if (!request.getKey().equalsIgnoreCase(mApp.mUser.getId()))
                                {
                                    if (!mUserIds.contains(request.getKey()))
                                    {
                                        mSelectedContactRequest.add(request);
                                    }
                                }
                                int [] indices = indexOfMultiple(mSelectedContactRequest,request);
                                if (indices.length>3) {
                                    if (!mSuggestionUserIds.contains(request.getKey())) {
                                        mSuggestionUserIds.add(request.getKey());
                                        mFilteredSelectedContactRequest.add(request);
                                        if (mFilteredSelectedContactRequest.size() > 0) {
                                            mEmptyViewTitle.setVisibility(View.GONE);
                                            mEmptyViewDescription.setVisibility(View.GONE);
                                            mEmptyViewIcon.setVisibility(View.GONE);
                                        }
                                        if (mSuggestionUserAdapter != null) {
                                            mSuggestionUserAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                else
                                {
                                    if (mFilteredSelectedContactRequest.size()==0)
                                    {
                                        mEmptyViewTitle.setVisibility(View.GONE);
                                        mEmptyViewDescription.setVisibility(View.VISIBLE);
                                        mEmptyViewIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        try {
            // The adapter gets this fragment as its SearchUser callback, so its follow, cancel and
            // unfollow actions come back to the methods below. If construction fails, the error is
            // only printed and messagesList is left without an adapter.
            mSuggestionUserAdapter=new SuggestionUserAdapter(mContext,mFilteredSelectedContactRequest,this,mApp,mApp.mUser.getId(),databaseRepository);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            messagesList.setLayoutManager(mLayoutManager);
            messagesList.setAdapter(mSuggestionUserAdapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    // Returns the positions of every entry in the list whose key matches the given request's key
    private int[] indexOfMultiple(List<ContactRequest>input, ContactRequest contactRequest){
        ArrayList<Integer> result = new ArrayList<Integer>();
        for(int c=0;c<input.size();c++) {
            if (input.get(c).getKey().equals(contactRequest.getKey()))
                result.add(Integer.valueOf(c));
        }
        int[] indices = new int[result.size()];
        for(int c=0;c<result.size();c++)
            indices[c] = result.get(c);
        return indices;
    }

    @Override
    public void cancelContactRequest(User user) {
            // A null user is ignored; otherwise the cancel is stored and then the receiver is
            // notified.
            if (user==null)
            {
                return;
            }
            suggestionViewModel.cancelContactRequest(user.getId());
            prepareCancelNotification(user);
    }

    @Override
    public void validateContactRequest(User user) {
        // Requires a phone number that Utilities.has accepts after trimming; otherwise shows the
        // mandatory-number dialog.
        if (Utilities.has(user.getPhoneNumber().trim())) {
            // Rejects the target when its number occurs within the current user's own number,
            // which covers trying to follow oneself.
            if (!mApp.getCurrentUserPhoneNumber().contains(user.getPhoneNumber())) {
                ContactRequest contactRequest = new ContactRequest();
                // A private account gets a pending request; a public account is accepted at once.
                if (user.isPrivateAccount()) {
                    contactRequest.setRequestStatus(Constants.CONTACT_REQUEST_SEND);
                }
                else
                {
                    contactRequest.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                }
                contactRequest.setNotification(true);
                contactRequest.setSeeLocation(true);
                contactRequest.setSeeTimeline(true);
                contactRequest.setCheckIn(true);
                contactRequest.setMessage(true);
                // Sender and receiver are phone numbers rather than ids; setFollowing later swaps
                // them to build the mirror entry.
                contactRequest.setSender(mApp.getCurrentUserPhoneNumber());
                contactRequest.setReceiver(user.getPhoneNumber().trim());
                contactRequest.setTimestamp(Utilities.getCurrentTime());
                saveContactRequest(contactRequest,user);
                // Logs the add-friends event only when the friend list is present and empty, that
                // is, when this is the first connection.
                if (HomeFragment.mFriends!=null && HomeFragment.mFriends.size()==0)
                {
                    SpointApplication.logAddFriendsEvent("true");
                }
            } else {
                new AlertDialogClass(mContext, getResources().getString(R.string.valid_mobile_number), false,true);
            }

        } else {
            new AlertDialogClass(mContext, getResources().getString(R.string.mobile_number_mandatory), false,true);
        }
    }

    @Override
    public void selectedUser(User user) {

    }

    @Override
    public void unfollow(User user) {
            suggestionViewModel.unFollowUser(user.getId());
    }


    /**
     * Builds a follower-request-rejected notification from the current user to the receiver and
     * sends it for the receiver's device type. It then raises the receiver's unread counter and
     * saves the user. Failures are only printed.
     */
    private void prepareCancelNotification(User receiver)
    {
        try {
            Notification notification=new Notification();
            notification.setMessage("Follower request cancelled from "+User.toCamelCase(mApp.mUser.getFullname()));
            notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT);
            notification.setTimestamp(System.currentTimeMillis());
            notification.setCreatedBy(authRepository.getCurrentUid());
            notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notification.setSenderId(mApp.mUser.getId());
            notification.setReceiverName(User.toCamelCase(receiver.getFullname()));
            notification.setUser(receiver);
            mApp.sendNotification(receiver.getId(),notification,receiver.getDeviceType(),true);
            // The counter is raised on this local User object and written back through updateUser,
            // so the new count depends on the value this object held.
            receiver.setUnreadNotification(receiver.getUnreadNotification()+1);
            mApp.updateUser(receiver);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Saves the request under the target's id, then reacts to the save result. A null result lets
     * the locally built request decide; otherwise the returned status decides. An accepted request
     * to a public account sends a notification and writes the mirror following entry. A sent
     * request sends a notification and stores the same request on the current user's side.
     */
    private void saveContactRequest(ContactRequest contactRequest,User user)
    {
        suggestionViewModel.saveContactRequest(user.getId(),contactRequest);
        // Each call registers another observer, bound to this fragment's lifecycle.
        suggestionViewModel.observeSaveRequest().observe(this, new Observer<ContactRequest>() {
            @Override
            public void onChanged(ContactRequest request) {
                if (request==null)
                {
                    if (contactRequest.getRequestStatus()==Constants.CONTACT_REQUEST_ACCEPT && !user.isPrivateAccount())
                    {
                        prepareNotification(user);
                        setFollowing(contactRequest,user.getId());
                    }
                    else if (contactRequest.getRequestStatus()==Constants.CONTACT_REQUEST_SEND)
                    {
                        prepareNotification(user);
                        saveContactRequestSelf(contactRequest,user);
                    }
                }
                else
                {
                    if (request.getRequestStatus()==Constants.CONTACT_REQUEST_SEND)
                    {
                        prepareNotification(user);
                        saveContactRequestSelf(contactRequest,user);
                    }
                    else if (request.getRequestStatus()==Constants.CONTACT_REQUEST_ACCEPT && !user.isPrivateAccount())
                    {
                        prepareNotification(user);
                        setFollowing(contactRequest,user.getId());
                    }
                }
            }
        });

    }
    /**
     * Builds the reverse entry for an accepted follow, with sender and receiver swapped, status
     * accepted, the location, timeline, check-in and notification flags on, and a fresh timestamp.
     * It is stored through setFollowingSelf under the followed user's id.
     */
    private void setFollowing(ContactRequest contactRequest,String userId)
    {
        try {
            ContactRequest mirrorRequest = new ContactRequest();
            mirrorRequest.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            mirrorRequest.setSeeLocation(true);
            mirrorRequest.setSeeTimeline(true);
            mirrorRequest.setCheckIn(true);
            mirrorRequest.setNotification(true);
            mirrorRequest.setSender(contactRequest.getReceiver());
            mirrorRequest.setReceiver(contactRequest.getSender());
            mirrorRequest.setTimestamp(Utilities.getCurrentTime());
            suggestionViewModel.setFollowingSelf(userId,mirrorRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Stores the pending request itself, unchanged, through the same setFollowingSelf call that
     * accepted follows use.
     */
    private void saveContactRequestSelf(ContactRequest contactRequest,User user)
    {
        suggestionViewModel.setFollowingSelf(user.getId(),contactRequest);
    }
    /**
     * Chooses the toast, message and type by the receiver's privacy: a private account gets a
     * follow-request notification, a public one a started-following notice. Sending and the
     * unread-count update work as in prepareCancelNotification.
     */
    private void prepareNotification(User receiver)
    {
        try {
            Log.i(TAG,"prepareNotification");
            Notification notification=new Notification();
            if (receiver.isPrivateAccount())
            {
                mApp.makeText("Follow request sent");
                notification.setMessage("Follower request recieved from "+User.toCamelCase(mApp.mUser.getFullname()));
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST);
            }
            else
            {
                mApp.makeText("You started following");
                notification.setMessage(User.toCamelCase(mApp.mUser.getFullname())+" has started following you.");
                notification.setNotificationType(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY);

            }

            notification.setTimestamp(System.currentTimeMillis());
            notification.setCreatedBy(authRepository.getCurrentUid());
            notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            notification.setSenderId(mApp.mUser.getId());
            notification.setReceiverName(User.toCamelCase(receiver.getFullname()));
            notification.setUser(receiver);
            mApp.sendNotification(receiver.getId(),notification,receiver.getDeviceType(),true);
            receiver.setUnreadNotification(receiver.getUnreadNotification()+1);
            mApp.updateUser(receiver);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the followers pass from running if the fragment is
        // destroyed within the five-second delay.
        handler.removeCallbacks(runnable);
        suggestionViewModel.onCleared();
    }
}
