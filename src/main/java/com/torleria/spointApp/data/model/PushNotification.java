package com.torleria.spointApp.data.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Body of a push sent through the push server; also carried as the "notification" extra of the
 * launching intent.
 */
public class PushNotification implements Serializable {

    public String message;
    public int deviceType;
    public String type;
    public String title;
    public String token;
    /** The recipient's token per platform (keys Constants.ANDROID_TEXT / IOS_TEXT). */
    public JSONObject tokens;
    public String sender_id;

    public PushNotification() {
    }
}
