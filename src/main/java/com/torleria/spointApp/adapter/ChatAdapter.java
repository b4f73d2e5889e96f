/*
 * Binds a list of ChatMessage into bubble rows whose side, background and sender line depend on
 * whether the sender equals the signed-in uid, read once when the adapter is built. The list can
 * be swapped whole through setChatList or grown by one message through setNewChat. A long press on
 * one of mine opens a confirmation dialog; confirming removes the row locally by looking it up in
 * the current list, then hands the message to the ChatCallback.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.interfaces.ChatCallback;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The messages of one chat, oldest first: mine on the right, the others' on the left with the
 * sender's name in a group. A long press on one of mine offers to delete it; a confirmed delete
 * takes the row off at once, as the chat's listing does not redraw on deletions.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    private List<ChatMessage> chatList;
    private final Context mContext;
    private final ChatCallback mCallback;
    /**
     * Fixed at construction, so a change of signed-in user later is not reflected in which bubbles
     * count as mine.
     */
    private final String mMyId;

    public ChatAdapter(List<ChatMessage> chatList, Context mContext, ChatCallback mCallback) {
        this.chatList = chatList;
        this.mContext = mContext;
        this.mCallback = mCallback;
        this.mMyId = new AuthRepository().getCurrentUid();
    }

    /**
     * Replaces the reference and redraws every row; later edits to the passed list show up here.
     */
    public void setChatList(List<ChatMessage> chatList) {
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    /**
     * Shows one more message at the end. The caller may already have added it to the list it handed
     * over, so it is added here only when missing.
     */
    public void setNewChat(ChatMessage chatMessage) {
        if (!chatList.contains(chatMessage)) {
            chatList.add(chatMessage);
        }
        // Always reports the last index, whether or not the message was added here; with three
        // messages after the add, position 2 is inserted.
        notifyItemInserted(chatList.size() - 1);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ChatMessage chat = chatList.get(position);
        // A message with no sender is drawn as someone else's.
        boolean mine = chat.getSender() != null && chat.getSender().equals(mMyId);
        holder.root.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(mine ? R.drawable.item_bubble_sent : R.drawable.item_bubble_received);
        // The name line appears only for others' messages in a group chat, so a one-to-one chat
        // shows just the bubble.
        holder.sender.setVisibility(!mine && chat.isGroupmessage() ? View.VISIBLE : View.GONE);
        holder.sender.setText(chat.getSenderName());
        holder.message.setText(chat.getMessage());
        // The timestamp is taken as epoch milliseconds and shown as a short time of day in the
        // device locale, without the date.
        holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(chat.getTimestamp())));
        // Others' rows get a null listener, which also clears one left on a recycled holder that
        // last showed my message.
        holder.bubble.setOnLongClickListener(mine ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialogClass(mContext, mContext.getString(R.string.item_delete_message),
                        new AlertDialogCallBack() {
                            @Override
                            public void positive(boolean confirm) {
                                // Looked up again at confirm time instead of using the bound
                                // position, since rows may have moved while the dialog was open;
                                // indexOf relies on ChatMessage equality.
                                int at = chatList.indexOf(chat);
                                if (at >= 0) {
                                    chatList.remove(at);
                                    notifyItemRemoved(at);
                                }
                                // Called even when the message is no longer in the local list.
                                mCallback.delete(chat);
                            }
                        });
                // Consuming the long press keeps it from also acting as a click.
                return true;
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout root, bubble;
        private final AppCompatTextView sender, message, time;

        public MyViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.item_root);
            bubble = view.findViewById(R.id.item_bubble);
            sender = view.findViewById(R.id.item_sender);
            message = view.findViewById(R.id.item_message);
            time = view.findViewById(R.id.item_time);
        }
    }
}
