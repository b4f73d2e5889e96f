/*
 * Builds the chats list. onViewCreated wires a MessagesAdapter that starts empty, a search box
 * that filters it on every edit and a button that opens MessagesActivity, then creates a
 * MessageViewModel and observes its chat list. Each update either fills the adapter and shows the
 * list, or empties it and shows the empty view, so exactly one of the two is visible at a time.
 */
package com.torleria.spointApp.ui.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.MessagesAdapter;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.message.MessagesActivity;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.android.support.DaggerFragment;

/**
 * The Chats tab of MainActivity: the user's conversations, filtered as the search text changes,
 * or the empty state while there are none. Edit opens MessagesActivity, where chats are removed.
 */
public class MessageFragment extends DaggerFragment {

    @Inject
    ViewModelProviderFactory providerFactory;

    @Inject
    DatabaseRepository databaseRepository;

    private MessageViewModel messageViewModel;

    public MessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SpointApplication mApp = SpointApplication.getInstance();
        RecyclerView messagesList = view.findViewById(R.id.message_list);
        View emptyView = view.findViewById(R.id.message_empty);
        messagesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list so it can be attached before any data arrives.
        // Chats reach it only through setMessageList in the observer below.
        MessagesAdapter messagesAdapter = new MessagesAdapter(new ArrayList<>(), getActivity(), mApp, databaseRepository);
        messagesList.setAdapter(messagesAdapter);
        view.findViewById(R.id.message_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessagesActivity.class));
            }
        });
        EditText searchText = view.findViewById(R.id.message_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the adapter's own Filter after every change, including when the box is
                // cleared to an empty string.
                messagesAdapter.getFilter().filter(s.toString());
            }
        });

        // Using the fragment's own ViewModelStore ties this view model to this fragment rather
        // than to MainActivity.
        messageViewModel = new ViewModelProvider(getViewModelStore(), providerFactory).get(MessageViewModel.class);
        // Must come before loadMessage, which builds its query from the stored id.
        messageViewModel.setLoggedInId(mApp.authRepository.getCurrentUid());
        messageViewModel.loadMessage();
        // Observing with the view's lifecycle owner removes the observer when the view is
        // destroyed, so a rebuilt view does not add a second observer to a dead one.
        messageViewModel.getAllMessage().observe(getViewLifecycleOwner(), new Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(List<ChatMessage> messages) {
                // MessageViewModel posts null, not an empty list, when there are no chats, so both
                // cases are handled the same way.
                boolean empty = messages == null || messages.isEmpty();
                messagesAdapter.setMessageList(empty ? new ArrayList<>() : messages);
                messagesAdapter.notifyDataSetChanged();
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                messagesList.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a fragment destroyed before onViewCreated assigned the view model.
        if (messageViewModel != null) {
            messageViewModel.onCleared();
        }
    }
}
