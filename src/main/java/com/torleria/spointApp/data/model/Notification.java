/*
 * Holds one notification as a Firestore bean, written by DatabaseRepository.updateNotification to
 * notifications/{recipientUid}/{key} and read back in pages filtered by type and ordered by time.
 * The sender's user record can travel inside it, with sender and receiver names kept as text
 * beside the ids.
 */
package com.torleria.spointApp.data.model;

/**
 * Firestore document of a Notification; property names follow the accessors. unread is true once
 * the notification has been read. For a circle notification senderId is the circle's key.
 */
public class Notification {

    public String senderId;
    /**
     * Written as a nested map of User's properties; User's position, title and snippet accessors
     * are excluded, so those are not stored.
     */
    private User user;
    private String message;
    /**
     * getNotifications filters on this field with an "in" query, so a type missing from the
     * caller's list is left out of every page.
     */
    private String notificationType;
    private long timestamp;
    /**
     * Null on a new notification; updateNotification fills it with a fresh document id before
     * writing, and once set the write replaces that document.
     */
    private String key;
    private String createdBy;
    private String senderName;
    private String receiverName;
    private boolean unread;

    public Notification() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
