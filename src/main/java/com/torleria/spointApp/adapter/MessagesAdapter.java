/*
 * Shows one row per recent chat and keeps two lists: the rows on screen, which a search swaps, and
 * the list first given, which every search starts from. Binding fills each row from the message
 * itself, except a direct chat's photo, which is fetched from the repository off the main thread
 * and applied back on it. The signed-in user on the application object decides which side of a
 * direct chat is the other person. That choice drives the name, the photo and the chat a tap
 * opens. Pending lookups are cleared when the adapter leaves its RecyclerView.
 */
package com.torleria.spointApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.chat.ChatActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The recent chats, one row each: the group or the other person, the last message, its time and
 * the unread count. A tap opens the chat; the search box filters by name.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MyViewHolder> implements Filterable {

    /**
     * Rows as shown; after a search this is the filtered list, so positions, getItem and
     * getItemCount all follow it.
     */
    private List<ChatMessage> messageList;
    /**
     * The unfiltered list and the source of every search; an empty query publishes this very list
     * again.
     */
    private List<ChatMessage> mFilter;
    private final Context mContext;
    private final SpointApplication mApp;
    private final DatabaseRepository databaseRepository;
    /**
     * Collects the photo lookups started by binding so they can be cancelled together on detach.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    public MessagesAdapter(List<ChatMessage> messageList, Context mContext, SpointApplication mApp,
                           DatabaseRepository databaseRepository) {
        this.messageList = messageList;
        this.mFilter = messageList;
        this.mContext = mContext;
        this.mApp = mApp;
        this.databaseRepository = databaseRepository;
    }

    /** Replaces the list and drops any filter; the caller redraws. */
    public void setMessageList(List<ChatMessage> messageList) {
        this.messageList = messageList;
        this.mFilter = messageList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ChatMessage chat = messageList.get(position);
        holder.title.setText(User.toCamelCase(nameOf(chat)));
        holder.subtitle.setText(chat.getMessage());
        // The badge hides at zero or a negative count, but its text is set either way.
        holder.badge.setVisibility(chat.getUserunread() > 0 ? View.VISIBLE : View.GONE);
        holder.badge.setText(String.valueOf(chat.getUserunread()));
        holder.action.setVisibility(View.VISIBLE);
        holder.action.setBackground(null);
        // The timestamp is read as milliseconds since the epoch and shown as a short date and time
        // in the default locale.
        holder.action.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(chat.getTimestamp())));
        // The placeholder goes in first so a recycled row never shows the previous chat's photo
        // while the new one loads.
        holder.photo.setImageResource(R.drawable.item_placeholder);
        if (chat.getGroup() != null) {
            loadPhoto(chat.getGroup().getGroupImageUrl(), holder.photo);
        } else {
            // The other person's photo is looked up; the row is checked again in case it was
            // recycled meanwhile.
            String otherId = otherIdOf(chat);
            holder.photo.setTag(otherId);
            disposable.add(databaseRepository.getUserInfo(otherId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DocumentSnapshot>() {
                        @Override
                        public void accept(DocumentSnapshot snapshot) throws Exception {
                            User user = snapshot.toObject(User.class);
                            // A null user, meaning no such document, leaves the placeholder in
                            // place.
                            if (user != null && otherId.equals(holder.photo.getTag())) {
                                loadPhoto(user.getImageUrl(), holder.photo);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed lookup is only logged; the row keeps its placeholder.
                            throwable.printStackTrace();
                        }
                    }));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen receives the displayed name and either the group key or, for a
                // direct chat, the other person's id, never both.
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("name", User.toCamelCase(nameOf(chat)));
                if (chat.getGroup() != null) {
                    intent.putExtra("key", chat.getGroup().getKey());
                } else {
                    intent.putExtra("id", otherIdOf(chat));
                }
                // mContext must be an Activity, because the transition call right after this casts
                // it.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    private boolean sentByMe(ChatMessage chat) {
        // Ids compare ignoring case. With no signed-in user or no sender, the message counts as
        // received. Example: signed-in id "ab12" and sender "AB12" give true.
        return mApp.mUser != null && chat.getSender() != null && chat.getSender().equalsIgnoreCase(mApp.mUser.getId());
    }

    private String otherIdOf(ChatMessage chat) {
        return sentByMe(chat) ? chat.getReceiver() : chat.getSender();
    }

    private String nameOf(ChatMessage chat) {
        if (chat.getGroup() != null) {
            return chat.getGroup().getTitle();
        }
        // Direct chats show the name of whichever side is not the signed-in user.
        return sentByMe(chat) ? chat.getRecieverName() : chat.getSenderName();
    }

    private void loadPhoto(String url, AppCompatImageView photo) {
        // Glide shows the placeholder until the image arrives, then crops it to a circle.
        Glide.with(mContext).load(url).placeholder(R.drawable.item_placeholder).circleCrop().into(photo);
    }

    /** The chat shown at position, in the list as filtered. */
    public ChatMessage getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a fresh filter over the unfiltered list, so a new search never narrows
        // the previous search's results.
        return new QueryFilter<>(mFilter, new QueryFilter.Matcher<ChatMessage>() {
            @Override
            public boolean matches(ChatMessage chat, String query) {
                // The query arrives lower-cased and is matched against the row's displayed name:
                // the group title or the other person's name.
                return QueryFilter.contains(nameOf(chat), query);
            }
        }, new QueryFilter.Publisher<ChatMessage>() {
            @Override
            public void publish(CharSequence query, List<ChatMessage> rows) {
                // The published rows replace only the shown list; the unfiltered list stays as
                // given.
                messageList = rows;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear, unlike dispose, cancels the lookups but leaves the container usable if the
        // adapter is attached again.
        disposable.clear();
    }

    /**
     * Holds the views of one item_user_row, looked up once per created row rather than on each
     * bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView photo;
        private final AppCompatTextView title, subtitle, badge, action;

        public MyViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.item_photo);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
            badge = view.findViewById(R.id.item_badge);
            action = view.findViewById(R.id.item_action);
        }
    }
}
