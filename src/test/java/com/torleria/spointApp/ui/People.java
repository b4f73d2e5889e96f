package com.torleria.spointApp.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.ID;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** People and their follows, stored through the app's repository, and the rows that show them. */
public final class People {

    private People() {
    }

    /** Starts with no friends and no blocks, as a new process does. */
    public static void reset() {
        TestSupport.reset();
        HomeFragment.mFriends.clear();
        MainActivity.mBlockerIds.clear();
        SpointApplication.mSelectedUser = null;
    }

    /** Signs in as a new user with that phone and stores the profile; returns the uid. */
    public static String add(String phone, String name, boolean privateAccount) {
        String uid = TestSupport.signIn(phone);
        User user = new User();
        user.setFullname(name);
        user.setUsername(name.toLowerCase().replace(' ', '_'));
        user.setPhoneNumber(phone);
        user.setPrivateAccount(privateAccount);
        user.setToken("token-" + uid);
        TestSupport.storeUser(uid, user);
        return uid;
    }

    /** Signs in with the phone and loads the profile, as the app does on start. */
    public static void signInAs(String phone) {
        SpointApplication.getInstance().mUser = TestSupport.loadUser(TestSupport.signIn(phone));
    }

    /** follower asks to follow followed (SEND) or follows them (ACCEPT), both sides stored. */
    public static void follow(String follower, String followed, int status) {
        ContactRequest request = new ContactRequest();
        request.setRequestStatus(status);
        request.setSender(TestSupport.loadUser(follower).getPhoneNumber());
        request.setReceiver(TestSupport.loadUser(followed).getPhoneNumber());
        DatabaseRepository repository = SpointApplication.getInstance().databaseRepository;
        repository.setFollower(followed, follower, request).subscribe();
        repository.setFollowing(follower, followed, request).subscribe();
        TestSupport.idle();
    }

    public static void block(String blocker, String blocked) {
        ID id = new ID();
        id.setId(blocked);
        TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_BLOCK_PATH).collection(blocker).document(blocked).set(id));
    }

    /** Opens uid's profile, as a map marker, a search result or a list row does. */
    public static UserProfileActivity profile(String uid) {
        SpointApplication.mSelectedUser = TestSupport.loadUser(uid);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestSupport.idle();
        return profile;
    }

    /** Makes the user a friend, as the home map does for the people in my circles. */
    public static void befriend(String uid) {
        HomeFragment.mFriends.add(TestSupport.loadUser(uid));
    }

    private static ContactRequest request(String path, String uid, String other) {
        DocumentSnapshot document = TestSupport.result(FirebaseFirestore.getInstance()
                .collection(Constants.FIRESTORE_DATA_BASE_COLLECTION).document(path).collection(uid).document(other).get());
        return document.toObject(ContactRequest.class);
    }

    /** follower's request to follow uid, or null. */
    public static ContactRequest followerOf(String uid, String follower) {
        return request(Constants.FIREBASE_FOLLOWERS_PATH, uid, follower);
    }

    /** uid's record of following followed, or null. */
    public static ContactRequest followingOf(String uid, String followed) {
        return request(Constants.FIREBASE_FOLLOWING_PATH, uid, followed);
    }

    /** The types of the notifications stored for uid, sorted. */
    public static List<String> notificationsOf(String uid) {
        List<String> types = new ArrayList<>();
        for (QueryDocumentSnapshot document : TestSupport.result(FirebaseFirestore.getInstance()
                .collection(Constants.FIRESTORE_DATA_BASE_COLLECTION).document(Constants.FIREBASE_NOTIFICATION_PATH)
                .collection(uid).get())) {
            types.add(document.toObject(Notification.class).getNotificationType());
        }
        Collections.sort(types);
        return types;
    }

    /** The view of the page at index of a ContactsActivity. */
    public static View pageView(FragmentActivity screen, int index) {
        TestSupport.idle();
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contactsPager + ":" + index).getView();
    }

    /** The list of the page at index of a ContactsActivity. */
    public static RecyclerView page(FragmentActivity screen, int index) {
        return pageView(screen, index).findViewById(index == 0 ? R.id.messagesList : R.id.followers_recycler_view);
    }

    /** Waits until the list shows the rows of these names, in any order. */
    public static void assertShows(RecyclerView list, String... names) {
        List<String> expected = new ArrayList<>(Arrays.asList(names));
        Collections.sort(expected);
        try {
            TestSupport.await(() -> shownNames(list).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shownNames(list));
        }
    }

    /** Lays the list out and returns the names of its shown rows, sorted; none while it is hidden. */
    public static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : list.getVisibility() == View.VISIBLE ? rows(list) : new ArrayList<View>()) {
            if (row.getVisibility() == View.VISIBLE && row.getLayoutParams().height != 0) {
                names.add(nameOf(row));
            }
        }
        Collections.sort(names);
        return names;
    }

    private static List<View> rows(RecyclerView list) {
        for (int i = 0; i < 3; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            TestSupport.idle();
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String nameOf(View row) {
        TextView name = row.findViewById(R.id.name) != null ? row.findViewById(R.id.name) : row.findViewById(R.id.item_title);
        return name.getText().toString();
    }

    /** The shown row of that name. */
    public static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            if (nameOf(row).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + shownNames(list));
    }

    /** Taps the button of the named row. */
    public static void tap(RecyclerView list, String name, int button) {
        row(list, name).findViewById(button).performClick();
        TestSupport.idle();
    }

    /** Answers the latest Yes/No question with Yes; returns its message. */
    public static String yes() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return message;
    }

    /** The message of the latest dialog. */
    public static String question() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
