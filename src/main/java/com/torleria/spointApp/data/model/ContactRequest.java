/*
 * Plain data holder with a no-argument constructor and one public getter and setter per private
 * field. Besides the ids and status, it carries a set of boolean flags that are each set and read
 * through their own accessor pair.
 */
package com.torleria.spointApp.data.model;

/**
 * Firestore document of a follow request between two users; key is the other user's id.
 * user caches that user's profile for the screens.
 */
public class ContactRequest {

    private String key;
    /**
     * Set through setUser and read through getUser, holding the User object in the request
     * alongside the other fields.
     */
    private User user;
    /**
     * An int whose meanings are not defined in this class; it reads 0 until set.
     */
    private int requestStatus;
    private boolean notification;
    /**
     * This flag and the five below it are independent booleans; all start false after the
     * no-argument constructor and change only through their setters.
     */
    private boolean seeLocation;
    private boolean seeTimeline;
    private boolean checkIn;
    private boolean message;
    private boolean geofenceMember;
    /**
     * sender and receiver are separate from key, so both parties' ids are kept next to the other
     * user's id.
     */
    private String sender;
    private String receiver;
    /**
     * A long that reads 0 until set; nothing in this class gives its unit.
     */
    private long timestamp;

    /**
     * Leaves every field at its Java default: strings and user null, requestStatus and timestamp
     * 0, all flags false.
     */
    public ContactRequest() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isSeeLocation() {
        return seeLocation;
    }

    public void setSeeLocation(boolean seeLocation) {
        this.seeLocation = seeLocation;
    }

    public boolean isSeeTimeline() {
        return seeTimeline;
    }

    public void setSeeTimeline(boolean seeTimeline) {
        this.seeTimeline = seeTimeline;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    public boolean isGeofenceMember() {
        return geofenceMember;
    }

    public void setGeofenceMember(boolean geofenceMember) {
        this.geofenceMember = geofenceMember;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
