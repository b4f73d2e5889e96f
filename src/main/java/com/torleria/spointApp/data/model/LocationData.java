/*
 * Describes a named point with a radius and the user who set it. DatabaseRepository stores it as
 * one location sample of a day under timeline, as a saved place under set_locations and as a fence
 * under geofences, and TimelineHistory groups the samples of one trip. Being Serializable, a whole
 * object can be put in a Bundle or Intent extra.
 */
package com.torleria.spointApp.data.model;

import java.io.Serializable;

/**
 * Firestore document of a LocationData; property names follow the accessors.
 */
public class LocationData implements Serializable {

    /**
     * Null until DatabaseRepository.setLocation or setGeofenceLocation gives it the id of a fresh
     * document in that collection. updateLocationData leaves it null, because the auto id of a
     * timeline document is not copied back.
     */
    private String key;
    private String locationName;
    private double latitude;
    private double longitude;
    private int radius;
    private long timestamp;
    private String setBy;
    /**
     * enters and leaves are plain flags with no default set here, so both read false until set.
     */
    private boolean enters;
    private boolean leaves;
    /**
     * The accessor names, not the field, make the stored field "isCustomLocation".
     */
    private boolean customLocation;

    public LocationData() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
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

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSetBy() {
        return setBy;
    }

    public void setSetBy(String setBy) {
        this.setBy = setBy;
    }

    public boolean getEnters() {
        return enters;
    }

    public void setEnters(boolean enters) {
        this.enters = enters;
    }

    public boolean getLeaves() {
        return leaves;
    }

    public void setLeaves(boolean leaves) {
        this.leaves = leaves;
    }

    public boolean getIsCustomLocation() {
        return customLocation;
    }

    public void setIsCustomLocation(boolean customLocation) {
        this.customLocation = customLocation;
    }
}
