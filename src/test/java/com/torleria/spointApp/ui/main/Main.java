package com.torleria.spointApp.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.TestSupport;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the signed-in home as Splash does, with the data the home screens read. */
public final class Main {

    private Main() {
    }

    /** Grants every location permission the main screen asks for. */
    public static void grantAllLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** A stored user with a complete profile at lat, lng. */
    public static User user(String uid, String name, double lat, double lng) {
        User user = new User();
        user.setFullname(name);
        user.setImageUrl("file:///photos/" + uid + ".png");
        user.setLocationOn(true);
        user.setLatitude(lat);
        user.setLongitude(lng);
        user.setLocationTimeStamp(System.currentTimeMillis() - 60000);
        user.setDefaultLauncher(0);
        TestSupport.storeUser(uid, user);
        return TestSupport.loadUser(uid);
    }

    /** Signs in as phone, stores the profile and loads it as the app does; returns the uid. */
    public static String signedIn(String phone, String name, double lat, double lng) {
        String uid = TestSupport.signIn(phone);
        user(uid, name, lat, lng);
        SpointApplication.getInstance().mUser = TestSupport.loadUser(uid);
        return uid;
    }

    /** Stores a circle created by createdBy, with each member id at its request status. */
    public static NewGroup circle(String title, String createdBy, Object... memberAndStatus) {
        NewGroup group = new NewGroup();
        group.setKey(SpointApplication.getInstance().databaseRepository.newGroupKey());
        group.setTitle(title);
        group.setCreatedBy(createdBy);
        for (int i = 0; i < memberAndStatus.length; i += 2) {
            GroupMember member = new GroupMember();
            member.setUserId((String) memberAndStatus[i]);
            member.setRequestStatus((Integer) memberAndStatus[i + 1]);
            group.getMembers().add(member);
            SpointApplication.getInstance().databaseRepository.setGroupMember(group.getKey(), member).subscribe();
        }
        SpointApplication.getInstance().databaseRepository.setGroup(group).subscribe();
        TestSupport.idle();
        return group;
    }

    public static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle();
        return main;
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The GoogleMap of the map fragment at mapFragment. */
    public static GoogleMap map(Fragment mapFragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(googleMap -> map[0] = googleMap);
        TestSupport.idle();
        return map[0];
    }

    /** Lays out the list and returns the item view at position. */
    public static android.view.View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
