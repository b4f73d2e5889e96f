/*
 * Looks up circles by the entered invite code on an IO thread, handles the result on the main
 * thread, and then writes the user in as an accepted member. A circle id from a link narrows the
 * match to that circle. A typed code takes the last matching circle the query returns. The circle
 * document and the new member record are written together, and the screen closes once both are
 * done. A user who is already an accepted member is told so and nothing is written.
 */
package com.torleria.spointApp.ui.circle.joinCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Joins a circle by its invite code, typed or given with the circle's id by a link (extras
 * CIRCLE_ID and INVITE_CODE). A code no circle has is refused; otherwise the user becomes an
 * accepted member.
 */
public class JoinCircleActivity extends BaseActivity {

    private EditText mCode;
    private String mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_circle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.join_circle_title);
        mCode = findViewById(R.id.join_circle_code);
        mCircleId = getIntent().getStringExtra(Constants.CIRCLE_ID);
        // A link's code pre-fills the field; without the extra it is null and the field starts
        // empty.
        mCode.setText(getIntent().getStringExtra(Constants.INVITE_CODE));
        findViewById(R.id.join_circle_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findCircle();
            }
        });
    }

    private void findCircle() {
        // Trimmed, so a code of only spaces is refused like an empty one, without a query.
        String code = mCode.getText().toString().trim();
        if (code.isEmpty()) {
            mCode.setError(getString(R.string.join_circle_code_error));
            return;
        }
        showProgress(getString(R.string.join_circle_joining));
        // The subscription is added to baseDisposable along with the activity's other
        // subscriptions.
        baseDisposable.add(databaseRepository.getGroupByInviteCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        NewGroup circle = null;
                        for (NewGroup group : snapshot.toObjects(NewGroup.class)) {
                            // With no circle id, any match qualifies and the loop keeps the last
                            // one. With an id, only the circle with that key does, so a code
                            // shared by two circles resolves to the linked one.
                            if (mCircleId == null || mCircleId.equals(group.getKey())) {
                                circle = group;
                            }
                        }
                        // No match, or the linked circle does not have this code: progress ends
                        // and the field shows the invalid-code error.
                        if (circle == null) {
                            hideProgress();
                            mCode.setError(getString(R.string.join_circle_invalid));
                        } else {
                            join(circle);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed query only ends progress and shows the error text; the field
                        // keeps its value for another try.
                        hideProgress();
                        mApp.makeText(e.getMessage());
                    }
                }));
    }

    /** Replaces any place of mine in the circle (a pending invite) by an accepted one. */
    private void join(NewGroup group) {
        for (GroupMember member : group.getMembers()) {
            // Ids are compared ignoring case, as when members are added in CreateCircleActivity.
            if (member.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                // Already accepted: there is nothing to write, so the screen closes with a notice.
                if (member.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT) {
                    hideProgress();
                    mApp.makeText(getString(R.string.join_circle_already, group.getTitle()));
                    finish();
                    return;
                }
                // A pending entry is dropped so the user is not listed twice. The break right
                // after ends the loop before it steps over the changed list.
                group.getMembers().remove(member);
                break;
            }
        }
        GroupMember me = new GroupMember();
        me.setUserId(mApp.mUser.getId());
        me.setUserFullName(mApp.mUser.getFullname());
        me.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
        me.setTimestamp(System.currentTimeMillis());
        group.getMembers().add(me);
        // For example, 4 members including my pending entry stay at 4, while 4 members without me
        // become 5.
        group.setCount(group.getMembers().size());
        group.setMemberCounts(group.getMembers().size());
        // The circle document and the member record are merged into one write; the success message
        // and finish run only after both complete.
        write(databaseRepository.setGroup(group).mergeWith(databaseRepository.setGroupMember(group.getKey(), me)), new Action() {
            @Override
            public void run() throws Exception {
                mApp.makeText(getString(R.string.join_circle_joined, group.getTitle()));
                finish();
            }
        });
    }
}
