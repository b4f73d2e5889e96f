package com.torleria.spointApp.ui.chat;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.PushServer;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.ChatMessage;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.Screens;
import com.torleria.spointApp.ui.message.MessagesActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Chat: one-to-one, opened from the other person's profile, and a group's, opened from the conversations list. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private SpointApplication app;
    /**
     * Opened before each test and closed after it, so each test reads only the pushes its own
     * sends made.
     */
    private PushServer pushServer;
    private String me, bob;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        pushServer = new PushServer();
        app = SpointApplication.getInstance();
        bob = user("+15550102001", "Bob Ray", "bob-token");
        me = user("+15550102000", "Ann Lee", null);
        app.mUser = TestSupport.loadUser(me);
    }

    @After
    public void tearDown() {
        pushServer.close();
    }

    /**
     * Signs up the phone, stores a User with the given name and push token under the new uid, and
     * returns that uid.
     */
    private String user(String phone, String name, String token) {
        String uid = TestSupport.signIn(phone);
        User user = new User();
        user.setFullname(name);
        user.setToken(token);
        TestSupport.storeUser(uid, user);
        return uid;
    }

    /**
     * A member record holding only a uid and a request status, which are the two fields the group
     * test relies on.
     */
    private static GroupMember member(String uid, int status) {
        GroupMember member = new GroupMember();
        member.setUserId(uid);
        member.setRequestStatus(status);
        return member;
    }

    /**
     * Bob is made the selected user before his profile is built. Its settings button starts
     * ChatActivity, which Screens.next checks and builds from the started Intent.
     */
    private ChatActivity openFromProfile() {
        SpointApplication.mSelectedUser = TestSupport.loadUser(bob);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestSupport.idle();
        click(profile, R.id.settings);
        return Screens.next(profile, ChatActivity.class);
    }

    private static void send(ChatActivity chat, String text) {
        type(chat.getWindow().getDecorView(), R.id.edittext_chat, text);
        click(chat, R.id.btn_chat_send);
    }

    private static RecyclerView history(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.chat_history_recyclerview);
        // Measuring and laying the list out in a 1000x2000 box makes the RecyclerView bind its
        // rows; without this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Reads the message text of the row at position, so history() must have laid the list out
     * first.
     */
    private static String shown(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_message)).getText().toString();
    }

    /**
     * All messages of one conversation, kept as a collection named by the chat id under the chats
     * document.
     */
    private static QuerySnapshot messages(String chatId) {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_CHATS).collection(chatId).get());
    }

    /**
     * uid's recent-chats entry for the conversation with chatWithId; when no such document exists,
     * toObject gives null.
     */
    private static ChatMessage recent(String uid, String chatWithId) {
        DocumentSnapshot entry = TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_RECENT_CHATS_PATH).collection(uid).document(chatWithId).get());
        return entry.toObject(ChatMessage.class);
    }

    /**
     * Long-presses the bubble at position, confirms with the dialog's positive button, and idles
     * so that the delete is carried out.
     */
    private static void deleteShown(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_bubble).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void aMessageIsStoredCountedPushedShownOnReopeningAndDeleted() throws Exception {
        send(openFromProfile(), "Hi Bob");

        // a new conversation falls back to the id "{other}_{me}"
        String chatId = bob + "_" + me;
        assertEquals("Hi Bob", messages(chatId).getDocuments().get(0).getString("message"));
        assertEquals("Hi Bob", recent(bob, me).getMessage());
        assertEquals(1, recent(bob, me).getUserunread());
        assertEquals(0, recent(me, bob).getUserunread());
        // The push goes to Bob's token, is titled with my name, and carries my uid as the sender.
        JSONObject push = pushServer.next();
        assertEquals("bob-token", push.getString("token"));
        assertEquals(Constants.NOTIFICATION_CHAT, push.getString("type"));
        assertEquals("Ann Lee", push.getString("title"));
        assertEquals(me, push.getString("sender_id"));
        // Bob's user-record count is polled with await instead of read once, because it may be
        // updated after the send returns.
        TestSupport.await(() -> TestSupport.loadUser(bob).getUnreadMessages() == 1);

        // Reopening the chat loads the stored history, so the first message must be at position 0.
        ChatActivity chat = openFromProfile();
        assertEquals("Hi Bob", shown(history(chat), 0));
        send(chat, "Oops");
        // "Oops" sits at position 1. Deleting it must leave one message both in the store and in
        // the list.
        deleteShown(history(chat), 1);
        assertEquals(1, messages(chatId).size());
        assertEquals(1, history(chat).getAdapter().getItemCount());
        // A message sent after the delete still goes to the end, making two rows with the new
        // message at position 1.
        send(chat, "Still there?");
        assertEquals(2, history(chat).getAdapter().getItemCount());
        assertEquals("Still there?", shown(history(chat), 1));
    }

    @Test
    public void aGroupMessageReachesEveryAcceptedMembersListAndPushesTheOthers() throws Exception {
        // Cat joins as an accepted member, while Dan is only invited with CONTACT_REQUEST_SEND.
        String cat = user("+15550102002", "Cat Fox", "cat-token");
        String dan = user("+15550102003", "Dan Orr", "dan-token");
        // Signing in with my phone again makes me the signed-in user after Cat and Dan were signed
        // up.
        TestSupport.signIn("+15550102000");
        DatabaseRepository repository = app.databaseRepository;
        NewGroup group = new NewGroup();
        group.setKey(repository.newGroupKey());
        group.setTitle("Hikers");
        group.setCreatedBy(me);
        group.setMembers(Arrays.asList(member(me, Constants.CONTACT_REQUEST_ACCEPT), member(bob, Constants.CONTACT_REQUEST_ACCEPT),
                member(cat, Constants.CONTACT_REQUEST_ACCEPT), member(dan, Constants.CONTACT_REQUEST_SEND)));
        // Stores the group, then recent entries for me and for Cat, all before the conversations
        // list is opened.
        repository.setGroup(group).subscribe();
        ChatMessage earlier = new ChatMessage();
        earlier.setMessage("Welcome");
        earlier.setSender(me);
        earlier.setReceiver(group.getKey());
        earlier.setGroupmessage(true);
        earlier.setGroup(group);
        repository.saveRecentMessage(me, group.getKey(), earlier).subscribe();
        // Cat's entry is stored with three unread, so that one new message must raise it to four.
        earlier.setUserunread(3);
        repository.saveRecentMessage(cat, group.getKey(), earlier).subscribe();
        TestSupport.idle();

        MessagesActivity conversations = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = conversations.findViewById(R.id.messagesList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChatActivity chat = Screens.next(conversations, ChatActivity.class);
        send(chat, "Hello all");

        assertEquals("Hello all", messages(group.getKey()).getDocuments().get(0).getString("message"));
        // The sender stays at 0 unread. Bob had no entry, so he gets a new one at 1 that carries
        // the group's title, and Cat goes from 3 to 4.
        assertEquals(0, recent(me, group.getKey()).getUserunread());
        assertEquals(1, recent(bob, group.getKey()).getUserunread());
        assertEquals(4, recent(cat, group.getKey()).getUserunread());
        assertEquals("Hikers", recent(bob, group.getKey()).getGroup().getTitle());
        // Dan has not accepted, so no entry is made for him.
        assertNull(recent(dan, group.getKey()));
        Set<String> tokens = new HashSet<>();
        // Exactly two pushes are expected, one for each accepted member other than me. Each is
        // titled with the group and uses the group key as the sender id, and more() then gives
        // null because none are left.
        for (int i = 0; i < 2; i++) {
            JSONObject push = pushServer.next();
            assertEquals("Hikers", push.getString("title"));
            assertEquals(group.getKey(), push.getString("sender_id"));
            tokens.add(push.getString("token"));
        }
        assertEquals(new HashSet<>(Arrays.asList("bob-token", "cat-token")), tokens);
        assertNull(pushServer.more());
        // Both user records must reach one unread message, and both are polled together.
        TestSupport.await(() -> TestSupport.loadUser(bob).getUnreadMessages() == 1 && TestSupport.loadUser(cat).getUnreadMessages() == 1);
    }

    /** The recent-entry observers each log this line when they run. */
    private static long recentMessageCallbacks() {
        return ShadowLog.getLogsForTag("ChatActivity").stream().filter(log -> "receiver recent message".equals(log.msg)).count();
    }

    @Test
    public void eachSentMessageRunsTheRecentEntryObserversNoMoreOftenThanTheLast() {
        ChatActivity chat = openFromProfile();
        // counts[i] holds the running total after message i. For example, totals 2, 4, 6, 8 give
        // steps of 2 and 2 and pass, while 1, 3, 6, 10 give 3 and 4 and fail.
        long[] counts = new long[4];
        for (int i = 0; i < counts.length; i++) {
            send(chat, "Message " + i);
            TestSupport.idle();
            counts[i] = recentMessageCallbacks();
        }
        // a steady number per message, not a growing pile of observers
        assertEquals(counts[2] - counts[1], counts[3] - counts[2]);
    }
}
