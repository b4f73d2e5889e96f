package com.torleria.spointApp.data.model;

import com.google.firebase.firestore.GeoPoint;

/**
 * Firestore document of a User; property names follow the accessors.
 */
public class User {

    private String id;
    private String token;
    private int deviceType;
    private String fullname;
    private String email;
    private String phoneNumber;
    private String providerId;
    private boolean phoneAccountLink;
    private boolean googleAccountLink;
    private boolean facebookAccountLink;
    private String dob;
    private String gender;
    private String imageUrl;
    private boolean initialsPhotoUpload;
    private double latitude;
    private double longitude;
    private GeoPoint location;
    private long locationTimeStamp;
    private boolean locationOn;
    private boolean moving;
    private int movedAfter8hr;
    private String batteryLevel;
    private long timestamp;
    private int unreadNotification;
    private int unreadMessages;
    /** 0 = home, 2 = near me; -1 until the user has chosen. */
    private int defaultLauncher = -1;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public boolean isPhoneAccountLink() {
        return phoneAccountLink;
    }

    public void setPhoneAccountLink(boolean phoneAccountLink) {
        this.phoneAccountLink = phoneAccountLink;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isInitialsPhotoUpload() {
        return initialsPhotoUpload;
    }

    public void setInitialsPhotoUpload(boolean initialsPhotoUpload) {
        this.initialsPhotoUpload = initialsPhotoUpload;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public long getLocationTimeStamp() {
        return locationTimeStamp;
    }

    public void setLocationTimeStamp(long locationTimeStamp) {
        this.locationTimeStamp = locationTimeStamp;
    }

    public boolean isLocationOn() {
        return locationOn;
    }

    public void setLocationOn(boolean locationOn) {
        this.locationOn = locationOn;
    }

    public boolean isMoving() {
        return moving;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public int getMovedAfter8hr() {
        return movedAfter8hr;
    }

    public void setMovedAfter8hr(int movedAfter8hr) {
        this.movedAfter8hr = movedAfter8hr;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUnreadNotification() {
        return unreadNotification;
    }

    public void setUnreadNotification(int unreadNotification) {
        this.unreadNotification = unreadNotification;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public int getDefaultLauncher() {
        return defaultLauncher;
    }

    public void setDefaultLauncher(int defaultLauncher) {
        this.defaultLauncher = defaultLauncher;
    }

    public boolean isGoogleAccountLink() {
        return googleAccountLink;
    }

    public void setGoogleAccountLink(boolean googleAccountLink) {
        this.googleAccountLink = googleAccountLink;
    }

    public boolean isFacebookAccountLink() {
        return facebookAccountLink;
    }

    public void setFacebookAccountLink(boolean facebookAccountLink) {
        this.facebookAccountLink = facebookAccountLink;
    }
}
