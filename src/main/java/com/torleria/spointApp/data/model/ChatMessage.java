/*
 * Plain data holder with a no-argument constructor and one public getter and setter per private
 * field. The same type serves both as a single message and as the summary row of a conversation.
 */
package com.torleria.spointApp.data.model;

/**
 * A chat message, and the recent-chat entry of a conversation (with its unread count and, for a
 * group chat, the group).
 */
public class ChatMessage {

    private String id;
    private String message;
    private String type;
    private String sender;
    private String senderName;
    private String receiver;
    /**
     * Spelled recieverName, and the accessor names follow that spelling; renaming the field or the
     * accessors changes the property name they expose.
     */
    private String recieverName;
    private boolean groupmessage;
    /**
     * An int that stays 0 until setUserunread is called.
     */
    private int userunread;
    private long timestamp;
    /**
     * Holds a NewGroup object, which is null unless setGroup is called.
     */
    private NewGroup group;

    /**
     * Every field keeps its Java default after this constructor: strings and group null,
     * groupmessage false, userunread and timestamp 0.
     */
    public ChatMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getRecieverName() {
        return recieverName;
    }

    public void setRecieverName(String recieverName) {
        this.recieverName = recieverName;
    }

    public boolean isGroupmessage() {
        return groupmessage;
    }

    public void setGroupmessage(boolean groupmessage) {
        this.groupmessage = groupmessage;
    }

    public int getUserunread() {
        return userunread;
    }

    public void setUserunread(int userunread) {
        this.userunread = userunread;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public NewGroup getGroup() {
        return group;
    }

    public void setGroup(NewGroup group) {
        this.group = group;
    }
}
