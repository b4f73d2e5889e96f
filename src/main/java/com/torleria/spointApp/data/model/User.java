/*
 * Holds a user's profile, account links, last position, counters and subscription flags as a
 * Firestore bean that DatabaseRepository.setUser writes whole and getUserInfo reads back. Fields
 * absent from a stored document keep their Java defaults, so defaultLauncher reads -1 for a
 * document without it. As a ClusterItem it gives a map cluster manager its position from latitude
 * and longitude and its title and snippet from full name and username; those three accessors carry
 * @Exclude, so they are neither stored nor read. toCamelCase is a static text helper that touches
 * no user state.
 */
package com.torleria.spointApp.data.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.GeoPoint;
import com.google.maps.android.clustering.ClusterItem;

import java.util.List;

/**
 * Firestore document of a User; property names follow the accessors. Also a map cluster item at
 * the user's last known position.
 */
public class User implements ClusterItem {

    /** Set on a shown user while a follow request to them is pending; screen state only. */
    public boolean isRequested;

    /**
     * The document id is the uid passed to setUser, not this field, so the two agree only when the
     * caller sets this field to that uid.
     */
    private String id;
    private String token;
    private int deviceType;
    private String fullname;
    private String email;
    private String phoneNumber;
    private String providerId;
    /**
     * One flag per provider; nothing here ties them to providerId or keeps them consistent with
     * it.
     */
    private boolean phoneAccountLink;
    private boolean googleAccountLink;
    private boolean facebookAccountLink;
    private String dob;
    private String gender;
    private String imageUrl;
    private boolean initialsPhotoUpload;
    /**
     * latitude and longitude feed getPosition for the map; they are separate from location, and
     * writing one does not change the other.
     */
    private double latitude;
    private double longitude;
    /**
     * The GeoPoint that getNearByUsers compares, so a user whose document lacks it is not returned
     * by that query even when latitude and longitude are set.
     */
    private GeoPoint location;
    private long locationTimeStamp;
    private boolean locationOn;
    private boolean moving;
    /**
     * The same int as ID.movedAfter8hr in the tracking document; the two copies are stored in
     * separate documents by separate calls.
     */
    private int movedAfter8hr;
    private String batteryLevel;
    private long timestamp;
    /**
     * Counts stored as given; this class neither increments nor resets them.
     */
    private int unreadNotification;
    private int unreadMessages;
    /** 0 = home, 2 = near me; -1 until the user has chosen. */
    private int defaultLauncher = -1;
    private String username;
    private boolean privateAccount;
    private String bio;
    /**
     * profession, interests and photoList have no initial list, so a new User or a document
     * without them reads null. The getters return the stored list itself, so edits through them
     * change this object.
     */
    private List<String> profession;
    private List<String> interests;
    private String facebookPublicProfile;
    private String instagramPublicProfile;
    private String linkedInPublicProfile;
    private String twitterPublicProfile;
    private List<String> photoList;
    private String ageGroup;
    private boolean shareApp;
    private boolean setGeofenceForOnce;
    private boolean createGroupForOnce;
    private boolean spointPremiumSubscribed;
    private boolean geofenceNotificationSubscribed;
    private boolean nearMeSubscribed;
    private boolean locationHistorySubscribed;
    /**
     * Stored as a list of maps inside the user document, one per Subscription, each rebuilt
     * through Subscription's setters when read.
     */
    private List<Subscription> subscriptionList;

    /**
     * Firestore's toObject needs this no-argument constructor to rebuild a User from a document.
     */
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isPrivateAccount() {
        return privateAccount;
    }

    public void setPrivateAccount(boolean privateAccount) {
        this.privateAccount = privateAccount;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public List<String> getProfession() {
        return profession;
    }

    public void setProfession(List<String> profession) {
        this.profession = profession;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public String getFacebookPublicProfile() {
        return facebookPublicProfile;
    }

    public void setFacebookPublicProfile(String facebookPublicProfile) {
        this.facebookPublicProfile = facebookPublicProfile;
    }

    public String getInstagramPublicProfile() {
        return instagramPublicProfile;
    }

    public void setInstagramPublicProfile(String instagramPublicProfile) {
        this.instagramPublicProfile = instagramPublicProfile;
    }

    public String getLinkedInPublicProfile() {
        return linkedInPublicProfile;
    }

    public void setLinkedInPublicProfile(String linkedInPublicProfile) {
        this.linkedInPublicProfile = linkedInPublicProfile;
    }

    public String getTwitterPublicProfile() {
        return twitterPublicProfile;
    }

    public void setTwitterPublicProfile(String twitterPublicProfile) {
        this.twitterPublicProfile = twitterPublicProfile;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    /**
     * Firestore also accepts a get prefix on a boolean accessor, so the stored field is still
     * "shareApp".
     */
    public boolean getShareApp() {
        return shareApp;
    }

    public void setShareApp(boolean shareApp) {
        this.shareApp = shareApp;
    }

    public boolean isSetGeofenceForOnce() {
        return setGeofenceForOnce;
    }

    /**
     * Only the leading set is stripped as the setter prefix, so this pair stores the field
     * "setGeofenceForOnce", matching the field name.
     */
    public void setSetGeofenceForOnce(boolean setGeofenceForOnce) {
        this.setGeofenceForOnce = setGeofenceForOnce;
    }

    public boolean isCreateGroupForOnce() {
        return createGroupForOnce;
    }

    public void setCreateGroupForOnce(boolean createGroupForOnce) {
        this.createGroupForOnce = createGroupForOnce;
    }

    public boolean isSpointPremiumSubscribed() {
        return spointPremiumSubscribed;
    }

    public void setSpointPremiumSubscribed(boolean spointPremiumSubscribed) {
        this.spointPremiumSubscribed = spointPremiumSubscribed;
    }

    public boolean isGeofenceNotificationSubscribed() {
        return geofenceNotificationSubscribed;
    }

    public void setGeofenceNotificationSubscribed(boolean geofenceNotificationSubscribed) {
        this.geofenceNotificationSubscribed = geofenceNotificationSubscribed;
    }

    public boolean isNearMeSubscribed() {
        return nearMeSubscribed;
    }

    public void setNearMeSubscribed(boolean nearMeSubscribed) {
        this.nearMeSubscribed = nearMeSubscribed;
    }

    public boolean isLocationHistorySubscribed() {
        return locationHistorySubscribed;
    }

    public void setLocationHistorySubscribed(boolean locationHistorySubscribed) {
        this.locationHistorySubscribed = locationHistorySubscribed;
    }

    public List<Subscription> getSubscriptionList() {
        return subscriptionList;
    }

    public void setSubscriptionList(List<Subscription> subscriptionList) {
        this.subscriptionList = subscriptionList;
    }

    @Exclude
    @Override
    public LatLng getPosition() {
        // A new LatLng on each call from the two doubles, so a user never given a position sits at
        // 0, 0. LatLng clamps latitude to -90..90 and wraps longitude into the range -180 to 180.
        return new LatLng(latitude, longitude);
    }

    @Exclude
    @Override
    public String getTitle() {
        // The full name as stored, without toCamelCase; null when unset.
        return fullname;
    }

    @Exclude
    @Override
    public String getSnippet() {
        // The username as stored; null when unset.
        return username;
    }

    /** The text with each word capitalised and the rest of the word in lower case. */
    public static String toCamelCase(String text) {
        // Null in gives null out, so callers may pass a name that was never set.
        if (text == null) {
            return null;
        }
        // The output has exactly one character per input character, so the input length is the
        // final size.
        StringBuilder out = new StringBuilder(text.length());
        // Starts true so the first character is upper-cased.
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            // Upper case at a word start, lower case everywhere else; for example "hELLO wORLD"
            // becomes "Hello World".
            out.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only whitespace starts a new word, so "anne-marie o'neil" becomes "Anne-marie
            // O'neil". Runs of spaces and a leading space are kept as they are, and the letter
            // after them is still upper-cased.
            wordStart = Character.isWhitespace(c);
        }
        return out.toString();
    }
}
