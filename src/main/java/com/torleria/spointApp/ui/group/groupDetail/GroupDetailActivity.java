package com.torleria.spointApp.ui.group.groupDetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * The circle in SpointApplication.mSelectedGroupData: its members, with pending ones marked. A
 * pending invite of mine can be accepted or rejected; an accepted member shares their location
 * there or not and can leave; the admin deletes the circle.
 */
public class GroupDetailActivity extends BaseActivity {

    /**
     * The same object as mSelectedGroupData, not a copy, so edits made here also change what other
     * screens read from that static field.
     */
    private NewGroup mGroup;
    private GroupMember mMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mGroup = SpointApplication.mSelectedGroupData;
        setTitle(User.toCamelCase(mGroup.getTitle()));
        for (GroupMember member : mGroup.getMembers()) {
            if (member.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                mMe = member;
            }
        }
        Glide.with(this).load(mGroup.getGroupImageUrl()).into((ImageView) findViewById(R.id.group_detail_image));
        ((TextView) findViewById(R.id.group_detail_invite_code)).setText(getString(R.string.group_detail_invite_code, mGroup.getInviteCode()));
        List<String> rows = new ArrayList<>();
        for (GroupMember member : mGroup.getMembers()) {
            String row = User.toCamelCase(member.getUserFullName());
            if (member.isAdmin()) {
                row += " " + getString(R.string.group_detail_admin);
            }
            // Only invites that were sent but not yet answered get the pending label.
            if (member.getRequestStatus() == Constants.CONTACT_REQUEST_SEND) {
                row += " " + getString(R.string.group_detail_pending);
            }
            rows.add(row);
        }
        ((ListView) findViewById(R.id.group_detail_members)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));

        // Admin rights here come from createdBy, not from a member's isAdmin flag; that flag only
        // adds the label to the row.
        boolean admin = mGroup.getCreatedBy().equalsIgnoreCase(mApp.mUser.getId());
        boolean pending = mMe != null && mMe.getRequestStatus() == Constants.CONTACT_REQUEST_SEND;
        // For example, a listed mMe with CONTACT_REQUEST_ACCEPT gives member true and pending
        // false; when mMe is absent, both are false, and only the creator's delete button can
        // show.
        boolean member = mMe != null && !pending;
        SwitchCompat sharing = findViewById(R.id.group_detail_location_sharing);
        sharing.setVisibility(member ? View.VISIBLE : View.GONE);
        // The member check comes first, so mMe is not read when it is null; the listener is
        // attached later, so this setChecked does not trigger a save.
        sharing.setChecked(member && mMe.getIsLocationSharing());
        // Stops Android from restoring a saved checked state after recreate, which would override
        // the value taken from mMe and fire the listener once it is attached.
        sharing.setSaveEnabled(false);
        sharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // mMe is the object inside mGroup's member list, so the group document written by
                // saveMe already carries the new sharing flag.
                mMe.setIsLocationSharing(checked);
                save(saveMe(), null);
            }
        });
        show(R.id.group_detail_accept, pending, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow-up calls recreate; because mSelectedGroupData is the same object, the
                // rebuilt screen sees the accepted status and shows the member controls instead of
                // accept and reject.
                mMe.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                save(saveMe(), new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                });
            }
        });
        show(R.id.group_detail_reject, pending, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLeave(R.string.group_detail_reject_confirm);
            }
        });
        show(R.id.group_detail_leave, member && !admin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLeave(R.string.group_detail_leave_confirm);
            }
        });
        show(R.id.group_detail_delete, admin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialogClass(GroupDetailActivity.this, getString(R.string.group_detail_delete_confirm), true, new AlertDialogCallBack() {
                    @Override
                    public void positive(boolean value) {
                        // mergeWith runs all the deletes together and completes only when every
                        // one succeeds; for three members that is four writes, the group plus each
                        // member's own copy.
                        Completable delete = databaseRepository.deleteGroup(mGroup.getKey());
                        for (GroupMember each : mGroup.getMembers()) {
                            delete = delete.mergeWith(databaseRepository.deleteGroupMember(each.getUserId(), mGroup.getKey()));
                        }
                        save(delete, new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The listener is attached even when the view is hidden; a GONE view cannot be tapped, so it
     * never fires.
     */
    private void show(int id, boolean visible, View.OnClickListener listener) {
        View view = findViewById(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setOnClickListener(listener);
    }

    /** The circle with my changed place in it, and my own copy of that place. */
    private Completable saveMe() {
        return databaseRepository.setGroup(mGroup).mergeWith(databaseRepository.setGroupMember(mGroup.getKey(), mMe));
    }

    /** Rejecting an invite and leaving both take me out of the circle. */
    private void confirmLeave(int message) {
        new AlertDialogClass(this, getString(message, mGroup.getTitle()), true, new AlertDialogCallBack() {
            @Override
            public void positive(boolean value) {
                // Removes by equals, which finds the entry because mMe was taken from this same
                // list; the count is then recomputed, for example from 4 to 3.
                mGroup.getMembers().remove(mMe);
                mGroup.setMemberCounts(mGroup.getMembers().size());
                // Writes the shortened group and deletes my own copy of the membership together;
                // the screen finishes only after both succeed.
                save(databaseRepository.setGroup(mGroup).mergeWith(databaseRepository.deleteGroupMember(mMe.getUserId(), mGroup.getKey())), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    private void save(Completable change, Runnable then) {
        showProgress(getString(R.string.group_detail_saving));
        write(change, new Action() {
            @Override
            public void run() throws Exception {
                // then may be null, as it is for the sharing switch, which needs no follow-up.
                if (then != null) {
                    then.run();
                }
            }
        });
    }
}
