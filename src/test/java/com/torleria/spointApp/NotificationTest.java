/*
 * Checks how SpointApplication sends notifications: sendNotification both stores the notification
 * under the recipient id and posts a push, and sendPN posts one push per platform token. setUp
 * stores a recipient with a push token, then signs in as the sender and loads it into app.mUser;
 * the PushServer created first receives every push. Its next() waits up to 5 s for a push and
 * more() waits 300 ms, which is how a test shows that no push was sent.
 */
package com.torleria.spointApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SpointApplication stores a notification under its recipient and posts the push through
 * WebServices to the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private SpointApplication app;
    private PushServer pushServer;
    /**
     * Kept so the tests can use its id, which storeUser sets on this object, and its token.
     */
    private User recipient;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Created after reset, so the push setting points at this test's server.
        pushServer = new PushServer();
        app = SpointApplication.getInstance();
        String recipientId = TestSupport.signIn("+15550100041");
        recipient = new User();
        recipient.setFullname("Gus Hill");
        recipient.setToken("recipient-token");
        TestSupport.storeUser(recipientId, recipient);

        // Signed in last, so the current session is the sender's.
        String uid = TestSupport.signIn("+15550100040");
        User me = new User();
        me.setFullname("Hal Ives");
        TestSupport.storeUser(uid, me);
        app.mUser = TestSupport.loadUser(uid);
    }

    @After
    public void tearDown() {
        pushServer.close();
    }

    /**
     * The helper sets no title, which is why the push is expected to carry an empty one.
     */
    private Notification notification(User to, String type) {
        Notification notification = new Notification();
        notification.setUser(to);
        notification.setMessage("Hal Ives wants to follow you");
        notification.setNotificationType(type);
        notification.setSenderId(app.mUser.getId());
        return notification;
    }

    private QuerySnapshot notificationsOf(String key) {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_NOTIFICATION_PATH).collection(key).get());
    }

    @Test
    public void aNotificationIsStoredUnderTheRecipientAndPushed() throws Exception {
        app.sendNotification(recipient.getId(), notification(recipient, Constants.NOTIFICATION_FOLLOWER_REQUEST),
                Constants.ANDROID, true);

        JSONObject push = pushServer.next();
        assertEquals("recipient-token", push.getString("token"));
        assertEquals(Constants.NOTIFICATION_FOLLOWER_REQUEST, push.getString("type"));
        assertEquals("", push.getString("title"));
        assertEquals(app.mUser.getId(), push.getString("sender_id"));
        // The push can arrive before the store write, so the stored notification is awaited
        // separately.
        TestSupport.await(() -> notificationsOf(recipient.getId()).size() == 1);
        assertNull("the stored notification leaves the user out",
                notificationsOf(recipient.getId()).getDocuments().get(0).toObject(Notification.class).getUser());
    }

    @Test
    public void noPushGoesToTheSendersOwnId() throws Exception {
        // Recipient and sender are the same id here.
        app.sendNotification(app.mUser.getId(), notification(app.mUser, "chat"), Constants.ANDROID, true);

        TestSupport.await(() -> notificationsOf(app.mUser.getId()).size() == 1);
        // The notification is still stored, but no push may arrive within 300 ms.
        assertNull(pushServer.more());
    }

    @Test
    public void aPushGoesToEachPlatformOfTheRecipientsTokens() throws Exception {
        PushNotification push = new PushNotification();
        push.message = "hello";
        // Tokens are keyed by platform text, one entry for each platform.
        push.tokens = new JSONObject().put(Constants.ANDROID_TEXT, "a-token").put(Constants.IOS_TEXT, "i-token");

        app.sendPN(push);

        // The queue keeps arrival order, so the Android push is expected first and the iOS push
        // second.
        assertEquals(Constants.ANDROID, pushServer.next().getInt("deviceType"));
        assertEquals(Constants.IOS, pushServer.next().getInt("deviceType"));
    }
}
