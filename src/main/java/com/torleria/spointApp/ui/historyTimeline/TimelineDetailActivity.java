/*
 * Shows one recorded trip. onCreate reads the trip from the static
 * SpointApplication.mSelectedTimelineHistory, writes the times of its first and last fix into a
 * text view, and asks the map fragment for its map. onMapReady then draws the fixes as a blue
 * route with start and end markers. The two methods share the trip through mTimelineHistory, so
 * the static must be set before this screen starts; onMapReady can only follow onCreate, since
 * getMapAsync is called there.
 */
package com.torleria.spointApp.ui.historyTimeline;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.TimelineHistory;
import com.torleria.spointApp.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One trip of a location history, handed over in SpointApplication.mSelectedTimelineHistory:
 * its route on the map from start to end, and the times it began and ended.
 */
public class TimelineDetailActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set once in onCreate and read again in onMapReady, because the map callback does not receive
     * the trip as an argument.
     */
    private TimelineHistory mTimelineHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.timeline_detail_title);
        // If no trip was selected this is null, and the next line throws.
        mTimelineHistory = SpointApplication.mSelectedTimelineHistory;
        List<LocationData> points = mTimelineHistory.getLocationDataList();
        // Weekday, abbreviated month and day, then 12-hour time with an AM/PM marker, in the
        // device's locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, hh:mm a", Locale.getDefault());
        TextView time = findViewById(R.id.timeline_detail_time);
        // The start and end times come from the first and last fix in list order, so the list must
        // be non-empty and sorted by time for them to mean start and end. With a single fix, both
        // times are the same.
        time.setText(getString(R.string.timeline_detail_time, format.format(new Date(points.get(0).getTimestamp())),
                format.format(new Date(points.get(points.size() - 1).getTimestamp()))));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.timeline_detail_map);
        // onMapReady is called later, on the main thread, once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        PolylineOptions route = new PolylineOptions();
        route.width(5);
        route.color(Color.BLUE);
        // Geodesic segments follow the earth's curvature instead of straight screen lines, which
        // shows on long jumps between fixes.
        route.geodesic(true);
        // Fixes are joined in list order, so the route follows whatever order the list holds.
        for (LocationData point : mTimelineHistory.getLocationDataList()) {
            route.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        googleMap.addPolyline(route);
        // Marker positions come from getStartPt and getEndPt, not from the list, so they sit at
        // the route's ends only if the trip keeps those in step with its fixes.
        googleMap.addMarker(new MarkerOptions().position(mTimelineHistory.getStartPt()).title(getString(R.string.timeline_detail_start)));
        googleMap.addMarker(new MarkerOptions().position(mTimelineHistory.getEndPt()).title(getString(R.string.timeline_detail_end)));
        // Zoom 15 is roughly street level, and the camera centres on the start, so a long route
        // may run off screen.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTimelineHistory.getStartPt(), 15));
    }
}
