package com.torleria.spointApp.ui.block;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The users the signed-in user blocked; tapping one asks to unblock them, which removes the block
 * and takes them off MainActivity.mBlockerIds.
 */
public class BlockUserActivity extends BaseActivity {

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
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            User user = mUsers.get(position);
            new AlertDialogClass(this, getString(R.string.block_user_unblock_confirm, User.toCamelCase(user.getFullname())), true,
                    value -> unblock(user));
        });
        baseDisposable.add(databaseRepository.getBlockedUsers(mApp.mUser.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(snapshot -> {
                    User user = snapshot.toObject(User.class);
                    if (user != null) {
                        mUsers.add(user);
                        mAdapter.add(User.toCamelCase(user.getFullname()));
                    }
                }, e -> mApp.makeText(e.getMessage())));
    }

    private void unblock(User user) {
        baseDisposable.add(databaseRepository.unblockUser(mApp.mUser.getId(), user.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    MainActivity.mBlockerIds.remove(user.getId());
                    mAdapter.remove(mAdapter.getItem(mUsers.indexOf(user)));
                    mUsers.remove(user);
                }, e -> mApp.makeText(e.getMessage())));
    }
}
