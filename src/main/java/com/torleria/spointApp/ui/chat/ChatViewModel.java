/*
 * Holds one chat screen's data as LiveData, fed from DatabaseRepository. Each load method passes a
 * repository stream and a consumer to the inherited load, and the consumer turns the Firestore
 * snapshot into a model and posts it with setValue. Writes go through the inherited write. Only
 * the chat-list listener is kept, so it can be ended when another chat is loaded. The group-member
 * lookups in loadMessage and loadReceiverUserInfo swap in a fresh LiveData on each call, so their
 * getters must be read after the load. saveMessage reads groupInfo, so a group entry only gets its
 * group once loadGroupInfo has posted.
 */
package com.torleria.spointApp.ui.chat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

/**
 * One chat: its messages as they change, each member's latest-message entry, and the other user
 * or the group.
 */
public class ChatViewModel extends BaseViewModel {

    private final DatabaseRepository databaseRepository;
    /**
     * Whole message list of the current chat, replaced with each snapshot rather than appended to.
     */
    private final MutableLiveData<List<ChatMessage>> allChatList = new MutableLiveData<>();
    private final MutableLiveData<ChatMessage> newChat = new MutableLiveData<>();
    private final MutableLiveData<ChatMessage> recentMessage = new MutableLiveData<>();
    private final MutableLiveData<ChatMessage> recentMessageSender = new MutableLiveData<>();
    /**
     * Not final: loadMessage replaces it with a new LiveData on every call.
     */
    private MutableLiveData<ChatMessage> message = new MutableLiveData<>();
    private final MutableLiveData<User> userInfo = new MutableLiveData<>();
    /**
     * Not final for the same reason: loadReceiverUserInfo replaces it on every call.
     */
    private MutableLiveData<User> receiverUserInfo = new MutableLiveData<>();
    private final MutableLiveData<NewGroup> groupInfo = new MutableLiveData<>();
    /**
     * Held so that a later loadChatList can end the previous chat's listener.
     */
    private Disposable chatListSubscription;

    /**
     * Dagger builds this view model through its constructor with the repository.
     */
    @Inject
    public ChatViewModel(DatabaseRepository databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    /** Follows the chat's messages, oldest first, posting the whole list on every change. */
    public void loadChatList(String chatId) {
        // Ends the previous chat's listener first. Without this, the old chat's snapshots would
        // keep overwriting allChatList after a switch.
        if (chatListSubscription != null) {
            chatListSubscription.dispose();
        }
        chatListSubscription = load(databaseRepository.getChats(chatId), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                // toList maps the snapshot's documents to ChatMessage objects. setValue is only
                // allowed on the main thread under LiveData's rules.
                allChatList.setValue(toList(snapshot, ChatMessage.class));
            }
        });
    }

    public LiveData<List<ChatMessage>> getAllChatList() {
        return allChatList;
    }

    /** Nothing is posted here: new messages, sent or received, arrive with the chat list. */
    public LiveData<ChatMessage> getNewChat() {
        return newChat;
    }

    public void saveChat(String chatId, ChatMessage chatMessage) {
        // No state is posted for the result of this write.
        write(databaseRepository.saveChat(chatId, chatMessage));
    }

    public void deleteChat(String chatId, String messageId) {
        write(databaseRepository.deleteChat(chatId, messageId));
    }

    /** uid's entry for the chat with otherId; null when there is none. */
    public void loadRecentMessage(String uid, String otherId) {
        load(databaseRepository.getRecentMessage(uid, otherId), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                recentMessage.setValue(document.toObject(ChatMessage.class));
            }
        });
    }

    public LiveData<ChatMessage> getRecentMessage() {
        return recentMessage;
    }

    /**
     * Same lookup as loadRecentMessage, but it posts to a LiveData of its own, so a second entry
     * can be loaded without overwriting the first one's observers.
     */
    public void loadRecentMessageSender(String uid, String otherId) {
        load(databaseRepository.getRecentMessage(uid, otherId), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                recentMessageSender.setValue(document.toObject(ChatMessage.class));
            }
        });
    }

    public LiveData<ChatMessage> getRecentMessageSender() {
        return recentMessageSender;
    }

    /** Stores ownerUid's entry for the chat with a user or group; a group's entry carries the group. */
    public void saveMessage(String ownerUid, String chatWithId, ChatMessage chatMessage) {
        // groupInfo is only set by loadGroupInfo. Until that posts, group is null and the entry is
        // saved without a group.
        NewGroup group = groupInfo.getValue();
        // Only the entry for that very group gets it. For example, with group key g1,
        // saveMessage(u, g1, m) sets m's group, while saveMessage(u, u2, m) leaves it unset.
        if (group != null && chatWithId.equals(group.getKey())) {
            // This changes the caller's own message object before it is written.
            chatMessage.setGroup(group);
        }
        write(databaseRepository.saveRecentMessage(ownerUid, chatWithId, chatMessage));
    }

    /**
     * The screen loads this for each member of a group in turn and observes getMessage right after:
     * each load has a LiveData of its own, so one member's entry does not reach another's observer.
     */
    public void loadMessage(String uid, String chatId) {
        MutableLiveData<ChatMessage> entry = new MutableLiveData<>();
        // Assigned before the load starts, so getMessage called right after returns the LiveData
        // that this load will fill.
        message = entry;
        load(databaseRepository.getRecentMessage(uid, chatId), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // Posts to the local entry, not to the field, so a later loadMessage that replaces
                // the field does not send this result to the next member's observer.
                entry.setValue(document.toObject(ChatMessage.class));
            }
        });
    }

    public LiveData<ChatMessage> getMessage() {
        return message;
    }

    public void loadUserInfo(String uid) {
        load(databaseRepository.getUserInfo(uid), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                userInfo.setValue(document.toObject(User.class));
            }
        });
    }

    public LiveData<User> getUserInfo() {
        return userInfo;
    }

    /** Per member too, as loadMessage. */
    public void loadReceiverUserInfo(String uid) {
        MutableLiveData<User> user = new MutableLiveData<>();
        // Assigned before the load starts, so getReceiverUserInfo called right after returns this
        // lookup's LiveData.
        receiverUserInfo = user;
        load(databaseRepository.getUserInfo(uid), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // Posts to the local LiveData, so this member's user stays with the observer that
                // asked for it.
                user.setValue(document.toObject(User.class));
            }
        });
    }

    public LiveData<User> getReceiverUserInfo() {
        return receiverUserInfo;
    }

    public void loadGroupInfo(String key) {
        load(databaseRepository.getGroup(key), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // toObject gives null for a missing document, and that null is what observers
                // receive.
                groupInfo.setValue(document.toObject(NewGroup.class));
            }
        });
    }

    public LiveData<NewGroup> getGroupInfo() {
        return groupInfo;
    }
}
