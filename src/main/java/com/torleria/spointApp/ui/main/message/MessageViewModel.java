package com.torleria.spointApp.ui.main.message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * The signed-in user's chats, each by its latest message, kept up to date.
 */
public class MessageViewModel extends BaseViewModel {

    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<ChatMessage>> allMessage = new MutableLiveData<>();
    private String loggedInId;

    @Inject
    public MessageViewModel(DatabaseRepository databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    public void setLoggedInId(String loggedInId) {
        this.loggedInId = loggedInId;
    }

    /** Newest first; null while there are none. */
    public void loadMessage() {
        load(databaseRepository.getRecentMessages(loggedInId),
                new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        allMessage.setValue(snapshot.isEmpty() ? null : toList(snapshot, ChatMessage.class));
                    }
                });
    }

    public LiveData<List<ChatMessage>> getAllMessage() {
        return allMessage;
    }

    /** Removes the chat from userId's list; chatKey is the other user's id or the group key. */
    public void deleteRecentChat(String userId, String chatKey) {
        write(databaseRepository.deleteRecentMessage(userId, chatKey));
    }

    public void deleteChat(String groupKey, String chatDocId) {
        write(databaseRepository.deleteChat(groupKey, chatDocId));
    }
}
