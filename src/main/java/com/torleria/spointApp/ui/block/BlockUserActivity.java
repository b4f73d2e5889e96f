/*
 * Builds a list of the blocked users by feeding getBlockedUsers documents into listUsers. That
 * keeps mUsers and the adapter's names in matching positions, so a tapped row's position finds its
 * user. A confirmed tap calls unblock, which runs the removal through write and changes local
 * state only after the write succeeds.
 */
package com.torleria.spointApp.ui.block;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;

/**
 * The users the signed-in user blocked; tapping one asks to unblock them, which removes the block
 * and takes them off MainActivity.mBlockerIds.
 */
public class BlockUserActivity extends BaseActivity {

    /**
     * Parallel to mAdapter: index i holds the user whose name is row i, because listUsers appends
     * to both together and unblock removes from both.
     */
    private final List<User> mUsers = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.block_user_title);
        ListView list = findViewById(R.id.block_user_list);
        list.setEmptyView(findViewById(R.id.block_user_empty));
        // The adapter gets its own empty list, and names arrive only through listUsers' add calls.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mUsers directly because the two lists stay in the same
                // order.
                User user = mUsers.get(position);
                new AlertDialogClass(BlockUserActivity.this, getString(R.string.block_user_unblock_confirm, User.toCamelCase(user.getFullname())), true,
                        new AlertDialogCallBack() {
                            @Override
                            public void positive(boolean value) {
                                unblock(user);
                            }
                        });
            }
        });
        // mApp.mUser must already be loaded; rows appear asynchronously as each document arrives.
        listUsers(databaseRepository.getBlockedUsers(mApp.mUser.getId()), mUsers, mAdapter);
    }

    private void unblock(User user) {
        write(databaseRepository.unblockUser(mApp.mUser.getId(), user.getId()), new Action() {
            @Override
            public void run() throws Exception {
                // Runs only after the write succeeds; on failure write shows the message and the
                // row stays.
                MainActivity.mBlockerIds.remove(user.getId());
                // The index is looked up before mUsers.remove, which would shift it. For example,
                // with users A, B and C, unblocking B finds index 1, removes name 1 and then B.
                mAdapter.remove(mAdapter.getItem(mUsers.indexOf(user)));
                mUsers.remove(user);
            }
        });
    }
}
