/*
 * onCreate shows an empty list, then sends an asynchronous Graph "me" request using the intent's
 * token. The callback appends each friend's name to the adapter, and the empty view stays until a
 * name arrives.
 */
package com.torleria.spointApp.ui.search.facebookFriends;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The Facebook friends of the signed-in Facebook account (extra "access_token"), by name, as the
 * Graph "friends" field returns them.
 */
public class FacebookUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.facebook_user_title);
        ListView list = findViewById(R.id.facebook_user_list);
        list.setEmptyView(findViewById(R.id.facebook_user_empty));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // This is null when the caller did not put the extra.
        AccessToken token = getIntent().getParcelableExtra("access_token");
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A failed request gives a null object, and a missing field gives null through the
                // opt calls, so the loop adds nothing and the empty view stays.
                JSONObject friends = object != null ? object.optJSONObject("friends") : null;
                JSONArray data = friends != null ? friends.optJSONArray("data") : null;
                for (int i = 0; data != null && i < data.length(); i++) {
                    // optString gives an empty string for a friend without a name, so such a row
                    // is blank rather than skipped.
                    adapter.add(data.optJSONObject(i).optString("name"));
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only these fields are asked for; the callback reads nothing but friends.data[].name.
        parameters.putString("fields", "id,name,friends");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
