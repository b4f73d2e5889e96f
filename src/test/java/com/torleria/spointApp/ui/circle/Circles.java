package com.torleria.spointApp.ui.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/** People and circles stored through the app's repository, and what the circle screens stored. */
public final class Circles {

    private Circles() {
    }

    private static DatabaseRepository repository() {
        return SpointApplication.getInstance().databaseRepository;
    }

    /** A signed-up user; the last one made is the one signed in. */
    public static User person(String phone, String name, boolean privateAccount) {
        User user = new User();
        user.setFullname(name);
        user.setPrivateAccount(privateAccount);
        user.setDeviceType(Constants.ANDROID);
        TestSupport.storeUser(TestSupport.signIn(phone), user);
        return TestSupport.loadUser(user.getId());
    }

    /** The signed-in user, as the app holds it once started. */
    public static User me(String phone, String name) {
        User me = person(phone, name, false);
        SpointApplication.getInstance().mUser = me;
        return me;
    }

    /** uid follows each of the users, accepted. */
    public static void follows(String uid, User... users) {
        for (User user : users) {
            ContactRequest request = new ContactRequest();
            request.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            repository().setFollowing(uid, user.getId(), request).subscribe();
        }
        TestSupport.idle();
    }

    public static GroupMember member(User user, int requestStatus) {
        GroupMember member = new GroupMember();
        member.setUserId(user.getId());
        member.setUserFullName(user.getFullname());
        member.setRequestStatus(requestStatus);
        return member;
    }

    /** A stored circle made by the first member's user, with each member's own place in it. */
    public static NewGroup circle(String title, String inviteCode, GroupMember... members) {
        NewGroup group = new NewGroup();
        group.setKey(repository().newGroupKey());
        group.setTitle(title);
        group.setInviteCode(inviteCode);
        group.setCreatedBy(members[0].getUserId());
        members[0].setAdmin(true);
        for (GroupMember member : members) {
            group.getMembers().add(member);
            repository().setGroupMember(group.getKey(), member).subscribe();
        }
        repository().setGroup(group).subscribe();
        TestSupport.idle();
        return group;
    }

    /** The stored circle, or null. */
    public static NewGroup stored(String key) {
        return TestSupport.result(groups().document(key).get()).toObject(NewGroup.class);
    }

    public static List<NewGroup> storedCircles() {
        return TestSupport.result(groups().get()).toObjects(NewGroup.class);
    }

    /** uid's own record of its place in the circle, or null. */
    public static GroupMember membership(String uid, String key) {
        DocumentSnapshot document = TestSupport.result(FirebaseFirestore.getInstance()
                .collection(Constants.FIRESTORE_DATA_BASE_COLLECTION).document(Constants.FIREBASE_GROUP_MEMBER_PATH)
                .collection(uid).document(key).get());
        return document.toObject(GroupMember.class);
    }

    public static List<Notification> notificationsOf(String uid) {
        QuerySnapshot snapshot = TestSupport.result(FirebaseFirestore.getInstance()
                .collection(Constants.FIRESTORE_DATA_BASE_COLLECTION).document(Constants.FIREBASE_NOTIFICATION_PATH)
                .collection(uid).get());
        return snapshot.toObjects(Notification.class);
    }

    /** The members' ids and statuses, as "id:status". */
    public static List<String> statuses(NewGroup group) {
        List<String> list = new ArrayList<>();
        for (GroupMember member : group.getMembers()) {
            list.add(member.getUserId() + ":" + member.getRequestStatus());
        }
        return list;
    }

    /** Forgets what the activity started so far, so the next one is the one a tap starts. */
    public static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
    }

    private static com.google.firebase.firestore.CollectionReference groups() {
        return FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_GROUP_PATH).collection(Constants.FIREBASE_GROUP_PATH);
    }
}
