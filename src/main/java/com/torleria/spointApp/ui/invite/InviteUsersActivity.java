/*
 * Lists the phone's contact numbers and opens a prefilled SMS invite to the one tapped. onCreate
 * builds the list, then either loads contacts at once or asks for the permission;
 * onRequestPermissionsResult loads them on a grant and closes the screen otherwise. loadContacts
 * fills two lists in step, the adapter's display text and mNumbers, so a tapped position picks the
 * matching number. invite also marks the signed-in user as having shared the app and saves that.
 */
package com.torleria.spointApp.ui.invite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts; tapping one opens an SMS to that number inviting them to the app with its
 * store link. Without the contacts permission it is asked for, and refused it closes the screen.
 */
public class InviteUsersActivity extends BaseActivity {

    // FragmentActivity takes request codes of 16 bits only
    private static final int READ_CONTACTS_CODE = 981;
    /**
     * Kept parallel to the adapter: index i here holds the number of adapter row i.
     */
    private final List<String> mNumbers = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_users);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.invite_users_title);
        ListView list = findViewById(R.id.invite_users_list);
        list.setEmptyView(findViewById(R.id.invite_users_empty));
        // Starts empty, so the empty view shows until contacts load, and it stays if the query
        // finds no numbers or returns no cursor.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the adapter row, which is valid in mNumbers because both lists grow
                // together.
                invite(mNumbers.get(position));
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACTS_CODE) {
            // An empty result array means the request was interrupted; it is handled like a
            // refusal and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                finish();
            }
        }
    }

    /** Each phone number with its contact's name, in name order. */
    private void loadContacts() {
        // Columns come back in projection order, so index 0 is the name and index 1 the number. A
        // contact with several numbers gives one row for each number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row shows the name and the number on two lines.
                mAdapter.add(cursor.getString(0) + "\n" + cursor.getString(1));
                mNumbers.add(cursor.getString(1));
            }
            cursor.close();
        }
    }

    private void invite(String number) {
        // The smsto scheme fills in the recipient and limits the handlers to messaging apps.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // sms_body is the extra that messaging apps read to prefill the text. The message holds
        // the user's full name in camel case and a Play Store link built from this app's package
        // name.
        sms.putExtra("sms_body", getString(R.string.invite_users_message, User.toCamelCase(mApp.mUser.getFullname()),
                "https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(sms);
        // The flag is set as soon as the composer opens, whether or not the message is actually
        // sent, and updateUser then stores it.
        mApp.mUser.setShareApp(true);
        mApp.updateUser();
    }
}
