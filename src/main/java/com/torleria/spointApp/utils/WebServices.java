/*
 * Sends one push notification to the push server as a JSON POST through a single shared instance.
 * makePostRequest copies the push's six fields into a JSON body and takes the server address from
 * a stored preference, with the app's string resource as the default. It writes the body as UTF-8
 * and returns only the response code, never reading the response body.
 */
package com.torleria.spointApp.utils;

import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.PushNotification;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts pushes to the push server: the push_server_url setting, unless a preference points elsewhere.
 */
public class WebServices {

    private static final WebServices INSTANCE = new WebServices();

    public static WebServices getInstance() {
        return INSTANCE;
    }

    /** Posts the push as JSON; blocks, so it runs off the main thread. Returns the HTTP status. */
    public int makePostRequest(PushNotification push) throws Exception {
        JSONObject body = new JSONObject();
        body.put("message", push.message);
        body.put("deviceType", push.deviceType);
        body.put("type", push.type);
        body.put("title", push.title);
        body.put("token", push.token);
        body.put("sender_id", push.sender_id);
        SpointApplication app = SpointApplication.getInstance();
        String url = SharedPrefs.loadPref(app, Constants.PUSH_SERVER_URL, app.getString(R.string.push_server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The try-with-resources closes the stream before getResponseCode, so the whole body
            // has been written before the call waits for the server's status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode();
        } finally {
            // This runs even when writing or reading the status throws, so the exception still
            // reaches the caller and the connection is released.
            connection.disconnect();
        }
    }
}
