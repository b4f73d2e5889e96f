/*
 * onCreate picks the row layout and choice mode from the "isGroup" extra. loadUsers then reads the
 * shared group and has the base class's listUsers fill mUsers and the adapter from the users
 * followed, filtered through isListed. List positions are used as indexes into mUsers, so the two
 * must stay aligned. In group mode Done returns the checked users; otherwise a tap opens a chat.
 */
package com.torleria.spointApp.ui.search.selectUser;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks among the people the user follows. With extra "isGroup" several are checked and Done
 * returns RESULT_OK with them in SpointApplication.mSelectedGroupData.getUsers() (a new NewGroup
 * when none is set; members of a set one are not offered). Without it, tapping one opens the chat
 * with them.
 */
public class SelectUserActivity extends BaseActivity {

    /**
     * Holds the users in the same order as the adapter's rows, so a row position picks the
     * matching user.
     */
    private final List<User> mUsers = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mList;
    /**
     * The group being added to; null means no rows are filtered out.
     */
    private NewGroup mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.select_user_title);
        boolean isGroup = getIntent().getBooleanExtra("isGroup", false);
        mList = findViewById(R.id.select_user_list);
        mList.setEmptyView(findViewById(R.id.select_user_empty));
        // The multiple-choice layout draws a check box on each row; the single layout is plain
        // text.
        mAdapter = new ArrayAdapter<>(this, isGroup ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, new ArrayList<>());
        mList.setAdapter(mAdapter);
        View done = findViewById(R.id.select_user_done);
        if (isGroup) {
            // Multiple choice makes the list remember checked positions, which returnPicks reads.
            mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnPicks();
                }
            });
        } else {
            done.setVisibility(View.GONE);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent chat = new Intent(SelectUserActivity.this, ChatActivity.class);
                    chat.putExtra("id", mUsers.get(position).getId());
                    chat.putExtra("name", mUsers.get(position).getFullname());
                    startActivity(chat);
                    // Finishing means back from the chat skips this picker.
                    finish();
                }
            });
        }
        loadUsers();
    }

    private void loadUsers() {
        // This has to be read before listUsers runs, since isListed uses it for every user.
        mGroup = SpointApplication.mSelectedGroupData;
        listUsers(databaseRepository.getFollowedUsers(mApp.mUser.getId()), mUsers, mAdapter);
    }

    /** Members of the circle being added to are not offered. */
    @Override
    protected boolean isListed(User user) {
        return mGroup == null || !isMember(mGroup, user);
    }

    private static boolean isMember(NewGroup group, User user) {
        for (GroupMember member : group.getMembers()) {
            // User ids are compared ignoring case.
            if (member.getUserId().equalsIgnoreCase(user.getId())) {
                return true;
            }
        }
        return false;
    }

    private void returnPicks() {
        List<User> picks = new ArrayList<>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mUsers.size(); i++) {
            // get returns false for rows never checked. Example: with rows 0 and 2 of 3 checked,
            // picks holds users 0 and 2 in that order.
            if (checked.get(i)) {
                picks.add(mUsers.get(i));
            }
        }
        if (SpointApplication.mSelectedGroupData == null) {
            SpointApplication.mSelectedGroupData = new NewGroup();
        }
        // Replaces any users set before, so the result holds exactly this screen's picks.
        SpointApplication.mSelectedGroupData.setUsers(picks);
        setResult(RESULT_OK);
        finish();
    }
}
