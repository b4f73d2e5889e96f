/*
 * Works on the circle object shared through SpointApplication and edits it in place, so its member
 * list and counts stay in step everywhere. Adding members starts SelectUserActivity for a result.
 * On return, the picked users are read from the circle's users list, and those not yet in the
 * circle are appended as members. The circle and every new member record are written in one merged
 * Completable. Only after that completes is the list redrawn and each new member notified, with
 * their unread count raised by one.
 */
package com.torleria.spointApp.ui.circle.createCircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.search.selectUser.SelectUserActivity;
import com.torleria.spointApp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * Adds members to the circle in SpointApplication.mSelectedGroupData, picked with
 * SelectUserActivity: public users join at once, private ones get a pending invite; each is
 * notified. The invite code can be shared for others to join.
 */
public class CreateCircleActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the result of this pick.
     */
    private static final int SELECT_USERS = 757;
    private NewGroup mGroup;
    private ArrayAdapter<String> mMembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The shared circle object itself, not a copy, so changes made here show wherever it is
        // held.
        mGroup = SpointApplication.mSelectedGroupData;
        setTitle(User.toCamelCase(mGroup.getTitle()));
        ((TextView) findViewById(R.id.create_circle_invite_code)).setText(getString(R.string.group_detail_invite_code, mGroup.getInviteCode()));
        // Starts empty; showMembers fills it with one display line per member.
        mMembers = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.create_circle_members)).setAdapter(mMembers);
        showMembers();
        findViewById(R.id.create_circle_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateCircleActivity.this, SelectUserActivity.class);
                intent.putExtra("isGroup", true);
                startActivityForResult(intent, SELECT_USERS);
                // Slide-in animation for the picker screen.
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
        findViewById(R.id.create_circle_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The share text combines the sender's camel-cased name, the circle title, the
                // invite code and the app's store page built from getPackageName().
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.create_circle_share_message, User.toCamelCase(mApp.mUser.getFullname()),
                        mGroup.getTitle(), mGroup.getInviteCode(), "https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(Intent.createChooser(share, getString(R.string.create_circle_share)));
            }
        });
        findViewById(R.id.create_circle_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only closes the screen, since members are saved as they are added.
                finish();
            }
        });
    }

    private void showMembers() {
        // Cleared first, so redrawing after each save does not duplicate lines.
        mMembers.clear();
        for (GroupMember member : mGroup.getMembers()) {
            // A private user still pending shows their name followed by the pending label;
            // accepted members show the name alone.
            mMembers.add(User.toCamelCase(member.getUserFullName())
                    + (member.getRequestStatus() == Constants.CONTACT_REQUEST_SEND ? " " + getString(R.string.group_detail_pending) : ""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other result code, adds nobody.
        if (requestCode == SELECT_USERS && resultCode == RESULT_OK) {
            // Copied before clearing, because clear would otherwise empty the very list addMembers
            // walks. Clearing also stops the next pick from re-adding these users.
            addMembers(new ArrayList<>(mGroup.getUsers()));
            mGroup.getUsers().clear();
        }
    }

    /** The picked users not yet in the circle become members, stored on the circle and each on their own. */
    private void addMembers(List<User> users) {
        List<User> added = new ArrayList<>();
        // The circle write is always part of the batch, even when none of the picked users is new.
        Completable save = databaseRepository.setGroup(mGroup);
        for (User user : users) {
            boolean known = false;
            for (GroupMember member : mGroup.getMembers()) {
                // The id is compared, ignoring case, against every current member, including ones
                // added earlier in this loop, so a user picked twice is added only once.
                known |= member.getUserId().equalsIgnoreCase(user.getId());
            }
            if (known) {
                continue;
            }
            GroupMember member = new GroupMember();
            member.setUserId(user.getId());
            member.setUserFullName(user.getFullname());
            // Private accounts start pending (CONTACT_REQUEST_SEND); public ones are accepted at
            // once.
            member.setRequestStatus(user.isPrivateAccount() ? Constants.CONTACT_REQUEST_SEND : Constants.CONTACT_REQUEST_ACCEPT);
            member.setTimestamp(System.currentTimeMillis());
            mGroup.getMembers().add(member);
            // mergeWith runs the writes together, and the combined Completable completes only when
            // all of them have.
            save = save.mergeWith(databaseRepository.setGroupMember(mGroup.getKey(), member));
            added.add(user);
        }
        // Both counts follow the member list size: for example, 3 members plus 2 new gives 5.
        mGroup.setCount(mGroup.getMembers().size());
        mGroup.setMemberCounts(mGroup.getMembers().size());
        showProgress(getString(R.string.group_detail_saving));
        // On completion the list is redrawn and only the users actually added are notified; users
        // skipped as already present get nothing.
        write(save, new Action() {
            @Override
            public void run() throws Exception {
                showMembers();
                for (User user : added) {
                    notifyMember(user);
                }
            }
        });
    }

    /** As NewGroupFragment tells the members of a new circle: private users are asked, public ones told. */
    private void notifyMember(User user) {
        Notification notification = new Notification();
        if (user.isPrivateAccount()) {
            notification.setMessage(String.format("%s has added you to %s group. Do you want to accept or reject?",
                    User.toCamelCase(mApp.mUser.getFullname()), mGroup.getTitle()));
            notification.setNotificationType(Constants.NOTIFICATION_GROUP_REQUEST);
        } else {
            notification.setMessage(String.format("You have been added to %s group by %s.", mGroup.getTitle(),
                    User.toCamelCase(mApp.mUser.getFullname())));
            notification.setNotificationType(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY);
        }
        notification.setTimestamp(System.currentTimeMillis());
        notification.setCreatedBy(mApp.mUser.getId());
        notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
        // The sender id is the circle's key; the sending user's id goes in createdBy.
        notification.setSenderId(mGroup.getKey());
        notification.setReceiverName(User.toCamelCase(user.getFullname()));
        notification.setUser(user);
        mApp.sendNotification(user.getId(), notification, user.getDeviceType(), true);
        // The receiver's unread count goes up by one, for example from 4 to 5, and the changed
        // user is passed to mApp.updateUser.
        user.setUnreadNotification(user.getUnreadNotification() + 1);
        mApp.updateUser(user);
    }
}
