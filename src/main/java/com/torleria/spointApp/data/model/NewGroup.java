package com.torleria.spointApp.data.model;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;
import java.util.List;

/**
 * Firestore document of a circle of users. users carries the users picked for a circle from the
 * picker screen back to the screen that builds it.
 */
public class NewGroup {

    private String key;
    private String title;
    private String createdBy;
    private String groupImageUrl;
    private String inviteCode;
    private long timestamp;
    private int count;
    private int memberCounts;
    private List<GroupMember> members = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    public NewGroup() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getGroupImageUrl() {
        return groupImageUrl;
    }

    public void setGroupImageUrl(String groupImageUrl) {
        this.groupImageUrl = groupImageUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMemberCounts() {
        return memberCounts;
    }

    public void setMemberCounts(int memberCounts) {
        this.memberCounts = memberCounts;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    @Exclude
    public List<User> getUsers() {
        return users;
    }

    @Exclude
    public void setUsers(List<User> users) {
        this.users = users;
    }

    /** Same as setMembers; the name the circle-creating screens use. */
    public void setMember(List<GroupMember> members) {
        this.members = members;
    }

    /** Stored circles are the same when their keys are; one not stored yet is only itself. */
    @Override
    public boolean equals(Object o) {
        return this == o || key != null && o instanceof NewGroup && key.equals(((NewGroup) o).key);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : System.identityHashCode(this);
    }
}
