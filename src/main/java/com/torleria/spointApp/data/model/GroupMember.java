/*
 * Holds one member's entry in a circle as a bean that Firestore reads and writes through its
 * accessors and no-argument constructor. DatabaseRepository.setGroupMember stores it at
 * group_members/{userId}/{groupKey}, so userId picks the path, and NewGroup keeps a list of the
 * same type inside the group document.
 */
package com.torleria.spointApp.data.model;

/**
 * A member of a circle, as stored in the circle's member list.
 */
public class GroupMember {

    private String userId;
    private String userFullName;
    private int requestStatus;
    private boolean admin;
    /**
     * Starts true, and Firestore only calls setters for fields a document has, so a stored member
     * without this field reads back as sharing. The accessor names, not the field, make the stored
     * field "isLocationSharing".
     */
    private boolean locationSharing = true;
    private long timestamp;

    public GroupMember() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean getIsLocationSharing() {
        return locationSharing;
    }

    public void setIsLocationSharing(boolean locationSharing) {
        this.locationSharing = locationSharing;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
