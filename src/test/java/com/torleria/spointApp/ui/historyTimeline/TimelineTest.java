/*
 * Robolectric tests of the location history timeline for the signed-in user. setUp stores the
 * user, named "Jo Park", and makes that user both mUser and mSelectedUser. fix writes today's
 * location fixes through databaseRepository, and open builds TimelineHistoryActivity once the data
 * is in place. The tests cover splitting a day into trips at a stop, the premium offer on going
 * back a day, a trip's detail map, an empty day, and a date range picked in a time zone west of
 * UTC.
 */
package com.torleria.spointApp.ui.historyTimeline;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

/** A day's location history as trips, opened as the profile opens it for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Base position for every fix. Only the latitude changes, and 0.001 degrees of latitude is
     * about 111 m.
     */
    private static final double LAT = 40.0;
    private static final double LNG = -3.7;
    private static final long MINUTE = 60_000L;
    private SpointApplication app;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = SpointApplication.getInstance();
        // The timeline's title shows the stored user's name, so the user is stored under this uid
        // and loaded back into both static slots.
        uid = TestSupport.signIn("+15550100095");
        User me = new User();
        me.setFullname("Jo Park");
        TestSupport.storeUser(uid, me);
        app.mUser = TestSupport.loadUser(uid);
        SpointApplication.mSelectedUser = app.mUser;
    }

    /**
     * Writes one fix under today's date key, always at longitude LNG. The idle lets the write land
     * before the next fix or before the screen opens.
     */
    private void fix(long time, double lat) {
        LocationData fix = new LocationData();
        fix.setLatitude(lat);
        fix.setLongitude(LNG);
        fix.setTimestamp(time);
        app.databaseRepository.updateLocationData(uid, Common.getCurrentDate(), fix).subscribe();
        TestSupport.idle();
    }

    private static TimelineHistoryActivity open() {
        TimelineHistoryActivity timeline = Robolectric.buildActivity(TimelineHistoryActivity.class).setup().get();
        TestSupport.idle();
        return timeline;
    }

    @Test
    public void aDaySplitsIntoTripsAtStopsAndATripOpensOnTheMap() {
        // Starting an hour back puts all five fixes, the last one 14 minutes after the first, in
        // the past.
        long start = System.currentTimeMillis() - 60 * MINUTE;
        fix(start, LAT);
        fix(start + MINUTE, LAT + 0.001);
        fix(start + 2 * MINUTE, LAT + 0.002);
        // a 10-minute stop, then 167 m more
        fix(start + 12 * MINUTE, LAT + 0.003);
        fix(start + 14 * MINUTE, LAT + 0.0045);

        TimelineHistoryActivity timeline = open();
        assertEquals("Jo Park", ((TextView) timeline.findViewById(R.id.title)).getText().toString());
        RecyclerView trips = timeline.findViewById(R.id.timeline_rv);
        // Two trips: minutes 0 to 2, then 12 to 14, split at the 10-minute gap between the third
        // and fourth fixes.
        assertEquals(2, trips.getAdapter().getItemCount());

        // Without premium, going back a day shows the subscription offer instead. The date stays
        // "Today" and the trips are unchanged.
        click(timeline, R.id.back_date);
        assertNotNull("the premium offer", ShadowDialog.getLatestDialog().findViewById(R.id.subscription_btn));
        assertEquals("Today", ((TextView) timeline.findViewById(R.id.date_picker_actions)).getText().toString());
        assertEquals(2, trips.getAdapter().getItemCount());

        // Position 1 is the trip after the stop. Its polyline has two points, and its markers sit
        // at the fixes written at minutes 12 and 14.
        trips.findViewHolderForAdapterPosition(1).itemView.performClick();
        TimelineDetailActivity detail = next(timeline, TimelineDetailActivity.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.timeline_detail_map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        TestSupport.idle();
        assertEquals("the stop and the last fix", 2, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(new LatLng(LAT + 0.003, LNG), map[0].getMarkers().get(0).getPosition());
        assertEquals(new LatLng(LAT + 0.0045, LNG), map[0].getMarkers().get(1).getPosition());
    }

    @Test
    public void aDayWithoutFixesShowsTheEmptyViewAndAsksForNoFurtherDays() {
        // each empty reply used to ask for the next day, without end: open() never returned
        TimelineHistoryActivity timeline = open();

        // With no fixes written, the empty view shows and the progress bar is gone once loading
        // stops.
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.empty_view_description).getVisibility());
        assertEquals(View.GONE, timeline.findViewById(R.id.indeterminateBar).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRangePickedWestOfUtcShowsThePickedDays() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // New York is behind UTC. The original default zone is restored in finally so later tests
        // are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Premium makes the date button open the range picker rather than the offer.
            app.mUser.setSpointPremiumSubscribed(true);
            long start = System.currentTimeMillis() - 60 * MINUTE;
            fix(start, LAT);
            fix(start + MINUTE, LAT + 0.002);
            TimelineHistoryActivity timeline = open();
            click(timeline, R.id.date_picker_actions);

            // today to today, as the picker gives days: midnight UTC of each
            Calendar today = Calendar.getInstance();
            // For example, if today is the 10th in New York, picked is 00:00 UTC on the 10th. In
            // New York that instant is the evening of the 9th, so reading it in the local zone
            // would show the wrong day.
            Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            picked.clear();
            picked.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            MaterialDatePicker<Pair<Long, Long>> picker = (MaterialDatePicker<Pair<Long, Long>>) timeline
                    .getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MaterialDatePicker).findFirst().get();
            // The range selector is a private field, read by reflection. The first select sets the
            // range's start and the second, on the same day, sets its end.
            DateSelector<Pair<Long, Long>> days = (DateSelector<Pair<Long, Long>>) field(picker, "dateSelector");
            days.select(picked.getTimeInMillis());
            days.select(picked.getTimeInMillis());
            ((View) field(picker, "confirmButton")).performClick();
            TestSupport.idle();

            RecyclerView trips = timeline.findViewById(R.id.timeline_rv);
            assertEquals(View.VISIBLE, trips.getVisibility());
            // Both fixes fall on the picked day and form one trip.
            assertEquals(1, trips.getAdapter().getItemCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the object's own runtime class. A field inherited from
        // a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
