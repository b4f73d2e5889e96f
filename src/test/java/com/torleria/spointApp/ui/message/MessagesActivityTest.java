/*
 * Robolectric tests of the conversations list, reached from the Chats tab of MainActivity or
 * opened directly. setUp stores three users and three recent-chat entries for me: bob at time 3000
 * with 2 unread, cat at time 2000, and the Hikers group at time 1000 with 1 unread. The group
 * entry is also written to bob's recent list and to the group's chat collection. The tests drive
 * the screens with clicks, typed search text and real touch swipes, then read the Firestore
 * documents back through recent and messages to check that unread counts were reset and that
 * deletes reached the expected documents.
 */
package com.torleria.spointApp.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.Screens;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The conversations list: from the Chats tab, its counts, search and swipe-to-delete. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    private DatabaseRepository repository;
    private String me, bob, cat;
    private NewGroup group;

    @Before
    public void setUp() {
        TestSupport.reset();
        repository = SpointApplication.getInstance().databaseRepository;
        bob = user("+15550103001", "Bob Ray", 0);
        cat = user("+15550103002", "Cat Fox", 0);
        // me is created last and holds 3 unread messages, which opening the Chats tab must reset
        // to 0.
        me = user("+15550103000", "Ann Lee", 3);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(me);

        group = new NewGroup();
        group.setKey(repository.newGroupKey());
        group.setTitle("Hikers");
        group.setCreatedBy(me);
        group.setMembers(Arrays.asList(member(me), member(bob)));
        repository.setGroup(group).subscribe();
        // The recent entries carry times 3000, 2000 and 1000, so the list order bob, cat, Hikers
        // is the newest-first order.
        ChatMessage fromBob = entry(bob, "Bob Ray", me, "Ann Lee", 3000, 2);
        repository.saveRecentMessage(me, bob, fromBob).subscribe();
        repository.saveRecentMessage(me, cat, entry(me, "Ann Lee", cat, "Cat Fox", 2000, 0)).subscribe();
        ChatMessage groupEntry = entry(bob, "Bob Ray", group.getKey(), "Hikers", 1000, 1);
        groupEntry.setGroupmessage(true);
        groupEntry.setGroup(group);
        repository.saveRecentMessage(me, group.getKey(), groupEntry).subscribe();
        // The group entry is written to both members' recent lists and to the chat itself, so the
        // delete test can check that all three are removed.
        repository.saveRecentMessage(bob, group.getKey(), groupEntry).subscribe();
        repository.saveChat(group.getKey(), groupEntry).subscribe();
        TestSupport.idle();
    }

    private String user(String phone, String name, int unreadMessages) {
        // signIn supplies the uid; the profile stored under it is a fresh User with only a name,
        // an unread count and a photo URL built from the uid.
        String uid = TestSupport.signIn(phone);
        User user = new User();
        user.setFullname(name);
        user.setUnreadMessages(unreadMessages);
        user.setImageUrl("file:///photos/" + uid + ".png");
        TestSupport.storeUser(uid, user);
        return uid;
    }

    private static GroupMember member(String uid) {
        GroupMember member = new GroupMember();
        member.setUserId(uid);
        member.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
        return member;
    }

    /**
     * time is a plain ordering value, not a clock time; unread is the count shown on the row
     * badge.
     */
    private static ChatMessage entry(String sender, String senderName, String receiver, String receiverName, long time, int unread) {
        ChatMessage message = new ChatMessage();
        message.setMessage("hello from " + senderName);
        message.setSender(sender);
        message.setSenderName(senderName);
        message.setReceiver(receiver);
        message.setRecieverName(receiverName);
        message.setTimestamp(time);
        message.setUserunread(unread);
        return message;
    }

    /**
     * Reads the recent-chat entry that uid keeps for chatWithId; getData is null once the entry is
     * deleted.
     */
    private static DocumentSnapshot recent(String uid, String chatWithId) {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_RECENT_CHATS_PATH).collection(uid).document(chatWithId).get());
    }

    /**
     * Reads every message stored for chatId; the size is 0 after a group delete.
     */
    private static QuerySnapshot messages(String chatId) {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_CHATS).collection(chatId).get());
    }

    /** The main screen on its Chats tab. */
    private static MainActivity chatsTab() {
        // MainActivity is built without Main.open, and the idle lets its startup reads finish
        // before the tab is selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.idle();
        return main;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // then itemView throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_title)).getText().toString();
    }

    /** Drags the row from right to left across the list, as a finger does. */
    private static void swipeLeft(RecyclerView list, int position) {
        View row = row(list, position);
        // The touch runs along the row's vertical middle, so it stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() - 5;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart each shift x by a tenth of (from - 5); for a list 1000 px
            // wide, from is 995, each step is 99 px, and the tenth move reaches x = 5.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16, MotionEvent.ACTION_MOVE, from - i * (from - 5) / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 176, MotionEvent.ACTION_UP, 5, y, 0));
        // Two seconds of main-looper time let the swipe settle and the delete dialog appear before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void myConversationsShowWithUnreadCountsAndASwipeRemovesTheSearchedGroupChatForEveryone() {
        MainActivity main = chatsTab();
        Screens.click(main, R.id.message_edit);
        MessagesActivity messages = Screens.next(main, MessagesActivity.class);
        RecyclerView list = messages.findViewById(R.id.messagesList);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bob Ray", title(list, 0));
        // The badge shows the userunread value 2 stored on bob's entry.
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.item_badge)).getText().toString());
        assertEquals("Cat Fox", title(list, 1));
        ((EditText) messages.findViewById(R.id.search_text)).setText("hik");
        TestSupport.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hikers", title(list, 0));

        swipeLeft(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming the delete of a group chat removes the group entry from both members' recent
        // lists and every stored message, but leaves the one-to-one chat with bob.
        assertNull(recent(me, group.getKey()).getData());
        assertNull(recent(bob, group.getKey()).getData());
        assertEquals(0, messages(group.getKey()).size());
        assertNotNull(recent(me, bob).getData());
    }

    @Test
    public void openingTheListOrAChatResetsMyUnreadCounts() {
        MainActivity main = chatsTab();
        // Showing the Chats tab alone resets the user's unread-message count from 3 to 0.
        assertEquals(0, TestSupport.loadUser(me).getUnreadMessages());

        RecyclerView list = main.findViewById(R.id.message_list);
        assertEquals("Hikers", title(list, 2));
        row(list, 2).performClick();
        Screens.next(main, ChatActivity.class);
        // Opening a chat resets my unread count for that chat to 0 in the stored entry: 1 for the
        // group and 2 for bob.
        assertEquals(0, recent(me, group.getKey()).toObject(ChatMessage.class).getUserunread());
        row(list, 0).performClick();
        Screens.next(main, ChatActivity.class);
        assertEquals(0, recent(me, bob).toObject(ChatMessage.class).getUserunread());
    }

    @Test
    public void aChatArrivingWhileTheDeleteIsAskedDoesNotTakeTheSwipedRowsPlace() {
        // The activity is built directly, so the Chats tab is not involved.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = messages.findViewById(R.id.messagesList);
        assertEquals("Bob Ray", title(list, 0));

        swipeLeft(list, 0);
        // While the dialog is open, a newer message from cat at time 4000 arrives, which moves
        // cat's row to the top of the list.
        repository.saveRecentMessage(me, cat, entry(cat, "Cat Fox", me, "Ann Lee", 4000, 1)).subscribe();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The delete must still hit bob, the row that was swiped, and not cat, the row now at
        // position 0.
        assertNull(recent(me, bob).getData());
        assertNotNull(recent(me, cat).getData());
    }
}
