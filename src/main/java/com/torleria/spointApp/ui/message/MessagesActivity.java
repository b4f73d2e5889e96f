/*
 * Shows the signed-in user's recent chats as a searchable list, and swiping a row left asks
 * whether to delete that conversation. onCreate builds the views and an empty adapter in init,
 * then gets the view model from the injected factory, gives it the user's id, asks it to load and
 * observes its list. Each delivered list replaces the adapter's rows and mMessages, and typing in
 * the search box runs the adapter's filter over them. A confirmed swipe goes through
 * deleteRecentChat: for a group the user created, it removes every member's recent entry and each
 * stored chat document; otherwise it removes only the user's own entry.
 */
package com.torleria.spointApp.ui.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.MessagesAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.custom.MessageRecyclerItemTouchHelper;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.main.message.MessageViewModel;
import com.torleria.spointApp.ui.search.selectUser.SelectUserActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Acts as its own click listener for the toolbar and as the swipe listener that the item touch
 * helper calls back.
 */
public class MessagesActivity extends BaseActivity implements View.OnClickListener, MessageRecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    private Context mContext;
    private AppCompatImageView imgToolbarBack, mEmptyViewIcon, add;
    private AppCompatTextView mEmptyViewTitle, mEmptyViewDescription;
    private RecyclerView messagesList;
    private static final String TAG = MessagesActivity.class.getSimpleName();
    /**
     * Mirrors the last list the view model delivered.
     */
    private ArrayList<ChatMessage> mMessages = new ArrayList<>();
    private MessagesAdapter messagesAdapter = null;
    private MessageViewModel messageViewModel;
    /**
     * Filled by MessagesActivity_MembersInjector.injectProviderFactory; onCreate reads it to build
     * the view model, so injection must have happened by then.
     */
    @Inject
    ViewModelProviderFactory providerFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContext = this;
        init();

        messageViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(MessageViewModel.class);
        // The id is set before getMessages asks for a load. Unlike the later delete paths, this
        // reads mApp.mUser without a null check.
        messageViewModel.setLoggedInId(mApp.mUser.getId());

        getMessages();
        // Loading starts before the observer is attached; LiveData still hands the latest value to
        // an observer once it becomes active, so a result that arrives early is not lost.
        observeMessageList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        if (mApp != null)
            mApp.resetMessagesCount();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar_checkin);

        imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(this);

        imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.blue_back_icon));

        messagesList = findViewById(R.id.messagesList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        messagesList.setLayoutManager(mLayoutManager);
        messagesList.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with no rows; the observer fills it once the view model delivers a
        // list.
        messagesAdapter = new MessagesAdapter(new ArrayList<>(), MessagesActivity.this, mApp, databaseRepository);
        messagesList.setItemAnimator(new DefaultItemAnimator());
        messagesList.setAdapter(messagesAdapter);

        mEmptyViewIcon = findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = findViewById(R.id.empty_view_title);
        mEmptyViewDescription = findViewById(R.id.empty_view_description);

        mEmptyViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mail_chat_icon));
        mEmptyViewTitle.setText(mContext.getResources().getString(R.string.messages));
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.message_empty_msg));

        // The 0 turns off drag, and only left swipes are reported, to onSwiped with the row's
        // position.
        MessageRecyclerItemTouchHelper itemTouchHelperCallback = new MessageRecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, MessagesActivity.this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(messagesList);

        AppCompatTextView title = toolbar.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.messages));

        final AppCompatEditText searchText = findViewById(R.id.search_text);

        // Filters on the search key as well; returning false leaves the action unconsumed, so the
        // keyboard's default handling still runs.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString();
                    messagesAdapter.getFilter().filter(text);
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
                // Runs on every edit, so clearing the box filters with an empty string.
                if (messagesAdapter != null) {
                    messagesAdapter.getFilter().filter(searchText.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields.
        if (v == imgToolbarBack) {
            onBackPressed();
        } else if (v == add) {
            Intent intent = new Intent(MessagesActivity.this, SelectUserActivity.class);
            // The shared selected group is cleared so the next screen does not start with the
            // group from an earlier selection.
            SpointApplication.mSelectedGroupData = null;
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
    }

    private void getMessages() {
        messageViewModel.loadMessage();
    }

    private void observeMessageList() {
        // The observer is tied to this activity's lifecycle. A null list switches to the empty
        // view, while any non-null list, even an empty one, shows the list.
        messageViewModel.getAllMessage().observe(this, messages -> {
            if (messages != null) {
                // keep the swipe-to-delete list in step with the shown messages
                mMessages.clear();
                mMessages.addAll(messages);
                messagesAdapter.setMessageList(messages);
                messagesList.setAdapter(messagesAdapter);
                mEmptyViewIcon.setVisibility(View.GONE);
                mEmptyViewTitle.setVisibility(View.GONE);
                mEmptyViewDescription.setVisibility(View.GONE);
                messagesList.setVisibility(View.VISIBLE);
            } else {
                mEmptyViewIcon.setVisibility(View.VISIBLE);
                mEmptyViewTitle.setVisibility(View.GONE);
                mEmptyViewDescription.setVisibility(View.VISIBLE);
                messagesList.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Leaving with back also clears the count, as onResume does.
        mApp.resetMessagesCount();
        super.onBackPressed();
    }

    private void refreshAdapter() {
        try {
            if (messagesAdapter != null) {
                Log.i(TAG, "messages adapter not null");
                messagesAdapter.notifyDataSetChanged();
                Common.hideSoftKeyboard(MessagesActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks which recent-chat entries to remove from the chat's kind and the user's role in it.
     * Group ownership is a case-insensitive compare of the creator id with the user id. Any
     * exception is printed and dropped, so the caller sees no failure.
     */
    private void deleteRecentChat(final ChatMessage message) {
        try {
            if (mApp != null && mApp.mUser != null && message != null) {
                if (message.getGroup() != null) {
                    if (message.getGroup().getCreatedBy().equalsIgnoreCase(mApp.mUser.getId())) {
                        // if admin is deleting the chat, delete the group from everyone and also the chats
                        for (GroupMember groupMember : message.getGroup().getMembers()) {
                            // Example: a group created by A with members A, B and C gives three
                            // calls: (A, key), (B, key) and (C, key).
                            messageViewModel.deleteRecentChat(groupMember.getUserId(), message.getGroup().getKey());
                        }
                        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                        // Reads every document in the subcollection named by the group key, under
                        // the chats document, and deletes each one by id once the read completes.
                        // The read runs asynchronously, after this method has returned.
                        firestore.collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                                .document(Constants.FIREBASE_CHATS)
                                .collection(message.getGroup().getKey()).get().addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult() != null) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    try {
                                        // Each delete has its own try, so one failing document
                                        // does not stop the rest.
                                        messageViewModel.deleteChat(message.getGroup().getKey(), document.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        // admin is not deleting this chat so remove this user from this group
                        messageViewModel.deleteRecentChat(mApp.mUser.getId(), message.getGroup().getKey());
                    }
                } else {
                    // In a one-to-one chat, the other party is whichever of sender and receiver is
                    // not the user. For example, if the user sent it, the entry (user, receiver)
                    // is removed.
                    if (message.getSender().equalsIgnoreCase(mApp.mUser.getId())) {
                        // delete chat from firestore
                        messageViewModel.deleteRecentChat(mApp.mUser.getId(), message.getReceiver());
                    } else {
                        // delete chat from firestore
                        messageViewModel.deleteRecentChat(mApp.mUser.getId(), message.getSender());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Deletion only happens when the dialog is confirmed. The swiped row is the adapter's, which
        // the search may have filtered; it is taken now, as the list may change before the answer.
        final ChatMessage message = messagesAdapter.getItem(position);
        // Only the confirm path is handled here. The toast appears before the delete is even
        // attempted.
        new AlertDialogClass(mContext, "Do you want to remove chat?", new AlertDialogCallBack() {
            @Override
            public void positive(boolean isConfirmed) {
                Toast.makeText(mContext, "Message Deleted ", Toast.LENGTH_SHORT).show();
                if (mApp != null && mApp.mUser != null) {
                    deleteRecentChat(message);
                }
                // Removes the row captured at swipe time from mMessages by equality, then redraws
                // the adapter.
                mMessages.remove(message);
                messagesAdapter.notifyDataSetChanged();
            }
        });

        // Runs right after the dialog opens, rebinding the rows so the swiped row is drawn again
        // while the user decides.
        messagesAdapter.notifyDataSetChanged();
    }
}
