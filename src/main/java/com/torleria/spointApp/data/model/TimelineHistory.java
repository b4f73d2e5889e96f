package com.torleria.spointApp.data.model;

/**
 * Firestore document of a stretch of the user's location history.
 */
public class TimelineHistory {

    public TimelineHistory() {
    }
}
