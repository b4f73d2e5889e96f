/*
 * Groups the location samples of one trip with its end points and start time. DatabaseRepository
 * has no method that stores it, and it does not check that the two points match the first and last
 * entries of the list.
 */
package com.torleria.spointApp.data.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

/**
 * One trip of a user's location history: its first and last point, its fixes and start time.
 */
public class TimelineHistory {

    private LatLng startPt;
    private LatLng endPt;
    /**
     * Null until set, unlike the near-me filter's lists, so a reader must set it before iterating.
     */
    private List<LocationData> locationDataList;
    private long timestamp;

    public TimelineHistory() {
    }

    public LatLng getStartPt() {
        return startPt;
    }

    public void setStartPt(LatLng startPt) {
        this.startPt = startPt;
    }

    public LatLng getEndPt() {
        return endPt;
    }

    public void setEndPt(LatLng endPt) {
        this.endPt = endPt;
    }

    public List<LocationData> getLocationDataList() {
        return locationDataList;
    }

    public void setLocationDataList(List<LocationData> locationDataList) {
        this.locationDataList = locationDataList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
