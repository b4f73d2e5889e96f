/*
 * Robolectric tests drive the saved-places screens end to end: SetLocationActivity lists the
 * places, SetLocationMapActivity sets one on a map with a radius, and ChooseNameActivity names it
 * before its result returns to the map screen and the place is stored in Firestore. setUp signs a
 * user in, stores and loads the profile into the application, and gives the GPS provider a last
 * known position at LAT, LNG, so each new map opens centred there. The helpers read the stored
 * places back from the collection under the uid, fetch the GoogleMap through its async callback,
 * and simulate taps and drags. Because the tests deliver activity results and run the main
 * looper's queued work themselves, the order of those steps matters.
 */
package com.torleria.spointApp.ui.location;

import static com.torleria.spointApp.ui.Screens.click;
import static com.torleria.spointApp.ui.Screens.next;
import static com.torleria.spointApp.ui.Screens.nextIntent;
import static com.torleria.spointApp.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity;
import com.torleria.spointApp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** My saved places: the list, a new place set on the map and named, and a place edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * The shared starting position; saved latitudes and longitudes are compared to it within 1e-9.
     */
    private static final double LAT = 48.85;
    private static final double LNG = 2.35;
    private SpointApplication app;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
        app = SpointApplication.getInstance();
        // The profile can only be stored once signIn has produced a uid, and it is loaded into
        // app.mUser only after it is stored.
        uid = TestSupport.signIn("+15550100090");
        User me = new User();
        me.setFullname("Ida Moss");
        TestSupport.storeUser(uid, me);
        // app.mUser is set from the copy read back from storage, not from the local User object,
        // so the screens see the profile as stored.
        app.mUser = TestSupport.loadUser(uid);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setAccuracy(10);
        // The shadow LocationManager returns this position as the GPS provider's last known one,
        // which is why a new place opens and saves at LAT, LNG.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * The signed-in user's saved places are the documents of the collection named by uid, under
     * the set-location document; TestSupport.result hands the query's outcome to the test as a
     * QuerySnapshot.
     */
    private QuerySnapshot places() {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_SET_LOCATION_PATH).collection(uid).get());
    }

    /**
     * getMapAsync delivers the map through a callback, so a one-element array carries it out of
     * the lambda; the callback must run during idle before map[0] is read, or null comes back.
     */
    private static GoogleMap mapOf(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        TestSupport.idle();
        return map[0];
    }

    /** Drags the radius bar's thumb to a fraction of its width. */
    private static void drag(View bar, float fraction) {
        // Down and up at the same x make a single tap at that point, not a drag path; a fraction
        // of 0.5 on a bar 400 pixels wide lands at x = 200.
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Takes the first stored place whose name equals name exactly; get() throws
     * NoSuchElementException when none matches, which fails the test.
     */
    private LocationData place(String name) {
        return places().getDocuments().stream().map(d -> d.toObject(LocationData.class))
                .filter(p -> name.equals(p.getLocationName())).findFirst().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by one second, so tasks posted with delays up to then run
     * before TestSupport.idle.
     */
    private static void waitForSave() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idle();
    }

    /** Opens the place of that name from the list, as a tap on it does. */
    private static SetLocationMapActivity openPlace(ActivityController<SetLocationActivity> list, String name) {
        // The list screen's resume path runs again before its adapter is read.
        list.pause().resume();
        TestSupport.idle();
        ListView places = list.get().findViewById(R.id.set_location_list);
        // Each row whose item equals name is clicked; when no row matches, nothing is clicked.
        for (int i = 0; i < places.getAdapter().getCount(); i++) {
            if (name.equals(places.getAdapter().getItem(i))) {
                shadowOf(places).performItemClick(i);
            }
        }
        return next(list.get(), SetLocationMapActivity.class);
    }

    @Test
    public void aSearchedPlaceMovesTheMapThereAndOneNotFoundLeavesIt() {
        // The add button leads to the map screen for a new place; its search field is the view of
        // the autocomplete fragment.
        ActivityController<SetLocationActivity> list = Robolectric.buildActivity(SetLocationActivity.class).setup();
        TestSupport.idle();
        click(list.get(), R.id.set_location_add);
        SetLocationMapActivity map = next(list.get(), SetLocationMapActivity.class);
        GoogleMap googleMap = mapOf(map);
        AutocompleteSupportFragment search = (AutocompleteSupportFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        EditText field = (EditText) search.getView();

        // With no geocoder result set yet, searching a street leaves the camera on the starting
        // position.
        field.setText("Nowhere Street");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idle();
        assertEquals(new LatLng(LAT, LNG), googleMap.getCameraPosition().target);

        Address louvre = new Address(Locale.ENGLISH);
        louvre.setFeatureName("Louvre");
        louvre.setAddressLine(0, "Rue de Rivoli, 75001 Paris");
        louvre.setLatitude(48.8606);
        louvre.setLongitude(2.3376);
        // The shadow geocoder now answers with this one address; after one main-looper task the
        // camera is on its coordinates and the field shows its first address line in place of the
        // typed text.
        shadowOf(search.getGeocoder()).setFromLocation(List.of(louvre));
        field.setText("Louvre");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(new LatLng(48.8606, 2.3376), googleMap.getCameraPosition().target);
        assertEquals("Rue de Rivoli, 75001 Paris", field.getText().toString());
    }

    @Test
    public void aNewUsersFirstPlaceIsNamedFromThePresets() {
        ActivityController<SetLocationActivity> list = Robolectric.buildActivity(SetLocationActivity.class).setup();
        TestSupport.idle();
        click(list.get(), R.id.set_location_add);
        SetLocationMapActivity map = next(list.get(), SetLocationMapActivity.class);
        // Saving straight away, without touching the radius, opens the naming screen.
        click(map, R.id.saveBtn);

        ChooseNameActivity name = next(map, ChooseNameActivity.class);
        assertEquals(name.getString(R.string.suggestions_label), text(name, R.id.suggested_places_label_text));
        RecyclerView presets = name.findViewById(R.id.preset_location_list);
        // A RecyclerView creates no view holders until it is measured and laid out, so it gets a
        // fixed 480 by 2000 size; without it findViewHolderForAdapterPosition returns null.
        presets.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        presets.layout(0, 0, 480, 2000);
        // Twelve presets are offered; position 3, the fourth, is Gym.
        assertEquals(12, presets.getAdapter().getItemCount());
        View gym = presets.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Gym", ((TextView) gym.findViewById(R.id.item_title)).getText().toString());
        // Tapping the preset and then Done is enough to name the place, as the stored place called
        // Gym shows.
        gym.performClick();
        click(name, R.id.done_btn);
        // Robolectric does not return a result to the caller by itself, so the naming screen's
        // result code and intent are handed to the map screen, paired with the intent it started.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent,
                shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitForSave();

        assertEquals(LAT, place("Gym").getLatitude(), 1e-9);
    }

    @Test
    public void aPlaceSetOnTheMapIsNamedSavedEditedAndDeleted() {
        // Home is stored first so that a different-case copy of its name can be refused, and so
        // that one place remains after the delete.
        LocationData home = new LocationData();
        home.setLocationName("Home");
        app.databaseRepository.setLocation(uid, home).subscribe();
        ActivityController<SetLocationActivity> list = Robolectric.buildActivity(SetLocationActivity.class).setup();
        TestSupport.idle();
        click(list.get(), R.id.set_location_add);

        SetLocationMapActivity map = next(list.get(), SetLocationMapActivity.class);
        GoogleMap googleMap = mapOf(map);
        assertEquals(new LatLng(LAT, LNG), googleMap.getCameraPosition().target);
        // A new place starts with a circle of radius 100.
        assertEquals(100, googleMap.getCircles().get(0).getRadius(), 0);
        assertEquals("the label tells the radius drawn", "100", text(map, R.id.maxValue1));
        // Dragging to half the bar changes the radius; whatever value the bar maps to, the label
        // and the drawn circle must agree.
        drag(map.findViewById(R.id.range_seek_bar), 0.5f);
        String radius = text(map, R.id.maxValue1);
        assertEquals(Double.parseDouble(radius), googleMap.getCircles().get(0).getRadius(), 0);
        click(map, R.id.saveBtn);

        ChooseNameActivity name = next(map, ChooseNameActivity.class);
        EditText field = name.findViewById(R.id.choose_name);
        click(name, R.id.done_btn);
        // Done with no text sets the empty-name error on the field.
        assertEquals(name.getString(R.string.choose_name_empty), field.getError().toString());
        // " home " differs from the stored "Home" only by case and spaces, yet it is refused as a
        // name already used, so the check trims and ignores case.
        type(name.getWindow().getDecorView(), R.id.choose_name, " home ");
        click(name, R.id.done_btn);
        assertEquals(name.getString(R.string.choose_different_name_empty), field.getError().toString());
        // "Gym " with a trailing space is accepted and saved as "Gym", because place("Gym")
        // matches only exactly.
        type(name.getWindow().getDecorView(), R.id.choose_name, "Gym ");
        click(name, R.id.done_btn);
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent,
                shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitForSave();
        // The map screen finishes once the named place is saved.
        assertTrue(map.isFinishing());
        LocationData gym = place("Gym");
        // The radius label is parsed as an integer and must equal the stored radius, so the label
        // shows a whole number.
        assertEquals(Integer.parseInt(radius), gym.getRadius());
        assertEquals(LAT, gym.getLatitude(), 1e-9);
        assertEquals(LNG, gym.getLongitude(), 1e-9);

        // Editing reopens the map screen on the saved place, with its radius label restored.
        SetLocationMapActivity edit = openPlace(list, "Gym");
        assertEquals(radius, text(edit, R.id.maxValue1));
        type(edit.getWindow().getDecorView(), R.id.location_name, "Gym West");
        // Moving the camera 0.01 degrees west changes where the place is saved on update.
        mapOf(edit).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT, LNG - 0.01)));
        click(edit, R.id.updateBtn);
        waitForSave();
        LocationData moved = place("Gym West");
        // The update keeps the key, so the place is rewritten in place rather than added: two
        // places remain, Home and Gym West.
        assertEquals(gym.getKey(), moved.getKey());
        assertEquals(LNG - 0.01, moved.getLongitude(), 1e-9);
        assertEquals(2, places().size());

        SetLocationMapActivity delete = openPlace(list, "Gym West");
        // The delete asks for confirmation; the positive button of the latest dialog confirms it.
        click(delete, R.id.deleteBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForSave();
        assertTrue(delete.isFinishing());
        // Only Home is left after the delete.
        assertEquals(1, places().size());
        assertEquals("Home", places().getDocuments().get(0).getString("locationName"));
    }

    @Test
    public void deletingMyPlaceAlsoDeletesTheAlertsSetOnIt() {
        // A place and an alert are both named Gym, the alert stored through setGeofenceLocation
        // with setBy filled in; deleting the place must remove both.
        LocationData gym = new LocationData();
        gym.setLocationName("Gym");
        app.databaseRepository.setLocation(uid, gym).subscribe();
        LocationData alert = new LocationData();
        alert.setLocationName("Gym");
        alert.setSetBy("a friend");
        app.databaseRepository.setGeofenceLocation(uid, alert).subscribe();
        ActivityController<SetLocationActivity> list = Robolectric.buildActivity(SetLocationActivity.class).setup();
        TestSupport.idle();
        // Tapping the only row starts the map screen, which is then built from that started intent
        // so it opens on the stored place.
        shadowOf((ListView) list.get().findViewById(R.id.set_location_list)).performItemClick(0);
        ActivityController<SetLocationMapActivity> place = Robolectric.buildActivity(SetLocationMapActivity.class,
                nextIntent(list.get(), SetLocationMapActivity.class.getName())).setup();
        TestSupport.idle();

        click(place.get(), R.id.deleteBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One task runs the confirmation's work; then the looper advances in 100 ms steps, at most
        // 30 times (3 seconds), until the screen finishes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        for (int i = 0; i < 30 && !place.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Android ends a finished screen before a server answers
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // The screen is paused, stopped and destroyed before the final idle, so the assertions
        // below show the deletes complete even after the screen is gone.
        android.callActivityOnPause(place.get());
        android.callActivityOnStop(place.get());
        android.callActivityOnDestroy(place.get());
        TestSupport.idle();

        assertEquals(0, places().size());
        assertEquals(0, fences().size());
    }

    /**
     * Same query shape as places, under the geofence document, where setGeofenceLocation stored
     * the alert.
     */
    private QuerySnapshot fences() {
        return TestSupport.result(FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_GEOFENCE_PATH).collection(uid).get());
    }
}
