package com.torleria.spointApp.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.ChatAdapter;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.ChatCallback;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ChatActivity extends BaseActivity implements ChatCallback {
    private final static String TAG = ChatActivity.class.getSimpleName();

    private Context mContext;
    private String senderId, receiverId;
    private ChatMessage senderRecentMessage, receiverRecentMessage;
    private User mReceiveruser;
    String name = "Receiver Name";
    private List<ChatMessage> chatList = new ArrayList<>();

    AppCompatEditText editSend;
    RelativeLayout sendBtn;
    private AppCompatTextView txtTitle;
    private ChatAdapter mChatAdapter;
    private RecyclerView recyclerView;
    private String key;
    private NewGroup mGroup;
    private String finalID;

    @Inject
    ViewModelProviderFactory providerFactory;
    private ChatViewModel chatViewModel;
    private boolean isMessageDeleted = false;
    String tempid;
    int numtry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mContext = this;

        chatViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(ChatViewModel.class);

        init();
        observeGetAllChatList();
        observeNewMessage();
        getData();
    }


    private void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        txtTitle = toolbar.findViewById(R.id.title);

        Log.d("toolbar", toolbar + "");

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (getIntent().hasExtra("name")) {
                name = extras.getString("name");
                txtTitle.setText(name);
            }
            if (getIntent().hasExtra("id")) {
                receiverId = extras.getString("id");
                userProfileData();
            }

            if (getIntent().hasExtra("key")) {
                key = extras.getString("key");
                getGroupData(key);
            }
        }


        if (Utilities.has(key) || mApp.mUser == null) {
            finalID = key;

        } else {
            senderId = mApp.mUser.getId();
            tempid = senderId + "_" + receiverId;
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        final AppCompatImageView imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);

            }
        });
        imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_back_icon));
        AppCompatImageView more = toolbar.findViewById(R.id.more);
        more.setVisibility(View.INVISIBLE);

        editSend = findViewById(R.id.edittext_chat);

        editSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                recyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editSend.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(ChatActivity.this);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        recyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
                    }
                }, 2000);
            }
        });
        sendBtn = findViewById(R.id.btn_chat_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Utilities.has(editSend.getText().toString())) {
                    mApp.makeText("Please enter message");
                    editSend.setText("");
                    return;
                }
                ChatMessage chat = new ChatMessage();
                chat.setTimestamp(System.currentTimeMillis());
                chat.setMessage(editSend.getText().toString());
                chat.setSender(authRepository.getCurrentUid());
                chat.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
                chat.setType(Constants.MESSAGE_TEXT);
                if (receiverId == null) {
                    chat.setReceiver(finalID);
                } else {
                    chat.setReceiver(receiverId);
                }
                chat.setRecieverName(name);
                if (key == null) {
                    chat.setGroupmessage(false);
                } else {
                    chat.setGroupmessage(true);
                }
                editSend.setText("");
                editSend.requestFocus();
                saveChat(chat);
            }
        });


        recyclerView = findViewById(R.id.chat_history_recyclerview);
        mChatAdapter = new ChatAdapter(new ArrayList<>(), this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mChatAdapter);

        getRecentMessage();
    }

    @Override
    public void onBackPressed() {
        Common.hideSoftKeyboard((Activity) mContext);
        mApp.resetMessagesCount();
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    private void getRecentMessage() {
        try {
            chatViewModel.getRecentMessage().removeObservers(this);
            if (receiverId != null && mApp != null && mApp.mUser != null) {
                chatViewModel.loadRecentMessage(authRepository.getCurrentUid(), receiverId);
                chatViewModel.getRecentMessage().observe(this, new Observer<ChatMessage>() {
                    @Override
                    public void onChanged(ChatMessage chatMessage) {
                        try {
                            Log.i(TAG, "receiver recent message");
                            senderRecentMessage = chatMessage;
                            if (senderRecentMessage != null && senderRecentMessage.getUserunread() != 0) {
                                senderRecentMessage.setUserunread(0);
                                chatViewModel.saveMessage(authRepository.getCurrentUid(), receiverId, senderRecentMessage);
                            }
                            getRecentMessageSender();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                chatViewModel.loadRecentMessage(authRepository.getCurrentUid(), finalID);
                chatViewModel.getRecentMessage().observe(this, new Observer<ChatMessage>() {
                    @Override
                    public void onChanged(ChatMessage chatMessage) {
                        try {
                            Log.i(TAG, "receiver recent message");
                            if (chatMessage != null && chatMessage.getUserunread() != 0) {
                                chatMessage.setUserunread(0);
                                chatViewModel.saveMessage(authRepository.getCurrentUid(), finalID, chatMessage);
                            }
                            getRecentMessageSender();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRecentMessageSender() {
        chatViewModel.loadRecentMessageSender(receiverId, authRepository.getCurrentUid());
        chatViewModel.getRecentMessageSender().removeObservers(this);
        chatViewModel.getRecentMessageSender().observe(this, new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage chatMessage) {
                try {
                    Log.i(TAG, "receiver recent message");
                    receiverRecentMessage = chatMessage;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }

        }
    }


    private void getGroupData(String key) {
        chatViewModel.loadGroupInfo(key);
        chatViewModel.getGroupInfo().observe(this, new Observer<NewGroup>() {
            @Override
            public void onChanged(NewGroup newGroup) {
                if (newGroup != null) {
                    mGroup = newGroup;
                    txtTitle.setText(User.toCamelCase(mGroup.getTitle()));
                }
            }
        });
    }

    private void observeGetAllChatList() {
        chatViewModel.getAllChatList().observe(this, new Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(List<ChatMessage> chatMessages) {
                try {
                    if (chatMessages != null && chatMessages.size() > 0) {

                        if (finalID == null && tempid != null) {
                            finalID = tempid;
                        }

                        if (chatList.size() == 0) {
                            isMessageDeleted = false;
                            chatList = chatMessages;

                            if (mChatAdapter != null) {
                                getRecentMessage();
                                mApp.resetMessagesCount();
                                mChatAdapter.setChatList(chatMessages);
                                recyclerView.setAdapter(mChatAdapter);

                                if (mChatAdapter.getItemCount() > 1) {
                                    recyclerView.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
                                }
                            }
                        } else if (!isMessageDeleted) {
                            isMessageDeleted = false;
                            ChatMessage msg = chatMessages.get(chatMessages.size() - 1);
                            chatList.add(chatList.size(), msg);

                            if (mChatAdapter != null) {
                                getRecentMessage();
                                mApp.resetMessagesCount();
                                mChatAdapter.setNewChat(msg);
                            }
                        } else {
                            isMessageDeleted = false;
                            ChatMessage msg = chatMessages.get(chatMessages.size() - 1);
                            if (mGroup != null) {
                                for (GroupMember groupMember : mGroup.getMembers()) {
                                    if (groupMember.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                                        chatViewModel.saveMessage(groupMember.getUserId(), finalID, msg);
                                    } else if (groupMember.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                                        chatViewModel.saveMessage(groupMember.getUserId(), finalID, msg);
                                    }
                                }
                            } else {
                                chatViewModel.saveMessage(receiverId, senderId, msg);
                                chatViewModel.saveMessage(senderId, receiverId, msg);
                            }
                        }
                        recyclerView.smoothScrollToPosition(chatList.size() - 1);
                    } else if (numtry == 0 && !Utilities.has(finalID)) {
                        // No messages under this chat id yet: retry once with the reversed id
                        finalID = receiverId + "_" + senderId;
                        numtry++;
                        getData();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void getData() {
        try {
            chatList.clear();
            if (Utilities.has(finalID)) {
                chatViewModel.loadChatList(finalID);
            } else {
                chatViewModel.loadChatList(tempid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observeNewMessage() {
        chatViewModel.getNewChat().observe(this, new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage chatMessage) {
                Log.d(TAG, "onChanged: " + chatMessage.getMessage());
                mChatAdapter.setNewChat(chatMessage);
                recyclerView.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
            }
        });
    }

    private void saveChat(final ChatMessage msg) {

        try {

            if (finalID == null) {
                finalID = senderId + "_" + receiverId;
            }
            chatViewModel.saveChat(finalID, msg);
            if (key == null) {
                updateRecentChat(msg);
            } else if (mGroup != null) {
                for (GroupMember groupMember : mGroup.getMembers()) {
                    if (groupMember.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                        setUserUnreadRecentChats(msg, groupMember);

                    } else if (groupMember.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {

                        if (!groupMember.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                            getReceiverDetails(msg, groupMember);
                        }
                        setUserUnreadRecentChats(msg, groupMember);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void getReceiverDetails(final ChatMessage msg, final GroupMember groupMember) {
        chatViewModel.loadReceiverUserInfo(groupMember.getUserId());
        chatViewModel.getReceiverUserInfo().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User user) {
                if (user != null) {
                    updateRecentGroupChat(msg, user);
                }
            }
        });
    }

    private void setUserUnreadRecentChats(final ChatMessage msg, final GroupMember groupMember) {
        chatViewModel.loadMessage(groupMember.getUserId(), finalID);
        chatViewModel.getMessage().observe(this, new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage chatMessage) {

                if (chatMessage != null) {
                    if (groupMember.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                        msg.setUserunread(0);
                    } else
                        msg.setUserunread(chatMessage.getUserunread() + 1);
                    chatViewModel.saveMessage(groupMember.getUserId(), finalID, msg);
                } else {
                    msg.setUserunread(groupMember.getUserId().equalsIgnoreCase(mApp.mUser.getId()) ? 0 : 1);
                    chatViewModel.saveMessage(groupMember.getUserId(), finalID, msg);
                }

            }
        });
    }


    private void updateRecentGroupChat(ChatMessage msg, User user) {
        try {
            PushNotification notification = new PushNotification();
            notification.message = msg.getMessage();
            notification.deviceType = user.getDeviceType();
            notification.type = Constants.NOTIFICATION_CHAT;
            notification.title = mGroup.getTitle();
            notification.token = user.getToken();
            notification.sender_id = finalID;
            mApp.sendPN(notification);

            user.setUnreadMessages(user.getUnreadMessages() + 1);
            mApp.updateUser(user);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateRecentChat(final ChatMessage msg) {
        try {
            if (receiverRecentMessage != null) {
                msg.setUserunread(receiverRecentMessage.getUserunread() + 1);
            } else {
                msg.setUserunread(1);
            }

            chatViewModel.saveMessage(receiverId, senderId, msg);
            if (receiverRecentMessage != null) {
                receiverRecentMessage.setUserunread(msg.getUserunread());
            }
            msg.setUserunread(0);
            chatViewModel.saveMessage(senderId, receiverId, msg);

            PushNotification notification = new PushNotification();
            notification.message = msg.getMessage();
            notification.deviceType = mReceiveruser.getDeviceType();
            notification.type = Constants.NOTIFICATION_CHAT;
            notification.title = mApp.mUser.getFullname();
            notification.token = mReceiveruser.getToken();
            notification.sender_id = mApp.mUser.getId();

            mApp.sendPN(notification);
            mReceiveruser.setUnreadMessages(mReceiveruser.getUnreadMessages() + 1);
            mApp.updateUser(mReceiveruser);
            getRecentMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void userProfileData() {

        chatViewModel.loadUserInfo(receiverId);
        chatViewModel.getUserInfo().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User user) {
                mReceiveruser = user;
                if (mReceiveruser != null && mReceiveruser.getFullname() != null) {
                    txtTitle.setText(User.toCamelCase(mReceiveruser.getFullname()));
                }

                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mReceiveruser != null) {
                            SpointApplication.mSelectedUser = mReceiveruser;
                            Intent intent = new Intent(mContext, UserProfileActivity.class);
                            mContext.startActivity(intent);
                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                    }
                });
            }
        });


    }


    @Override
    public void delete(ChatMessage chatMessage) {
        try {
            if (chatMessage != null && chatMessage.getId() != null) {
                isMessageDeleted = true;
                chatViewModel.deleteChat(finalID, chatMessage.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chatViewModel.onCleared();
    }
}
