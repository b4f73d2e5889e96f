package com.torleria.spointApp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.FirebaseException;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.service.LocationUpdatesService;
import com.torleria.spointApp.ui.main.home.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * What the tests share: a clean store and sign-in, io work run in place, and the main looper run
 * until the stand-ins' results have arrived.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts each test signed out, with empty stores and io work run on the calling thread. */
    public static void reset() {
        // Robolectric hands the bind of SpointApplication.onCreate a null binder, which its
        // connection cannot cast; once that is through, bind again as Android would, to the service.
        try {
            idle();
        } catch (NullPointerException nullBinder) {
            // the connection of the first bind
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationUpdatesService.class),
                Robolectric.setupService(LocationUpdatesService.class).onBind(null));
        SpointApplication.getInstance().onStartBindService();
        // Android keeps the battery state as a sticky broadcast; Robolectric starts without one.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        freshProcessStatics();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore.getInstance().clearPersistence();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric keeps the app's statics from test to test; a new process starts without them. */
    private static void freshProcessStatics() {
        SpointApplication.mCreateGeofenceCounter = 0;
        SpointApplication.isGeofenceRegisterInBackground = false;
        HomeFragment.newGroupList = new ArrayList<>();
        HomeFragment.mLocationFilterUsers.clear();
        HomeFragment.mFriends.clear();
        HomeFragment.mSelectedGroupTitle = "";
        HomeFragment.mSelectedGroupIconUrl = "";
        HomeFragment.mSelectedGroupData = new NewGroup();
        try {
            for (String name : new String[]{"isLocationUpdateStarted", "mGeofencePendingIntent"}) {
                Field field = SpointApplication.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GPS fix at this place now, handed to the location listeners. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The result of a stand-in task, once the main looper has run. */
    public static <T> T result(Task<T> task) {
        idle();
        return task.getResult();
    }

    /** Signs in through the phone stand-in and returns the uid. */
    public static String signIn(String phoneNumber) {
        String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        idle();
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(verificationId[0], PhoneAuthProvider.getLastCode(phoneNumber)));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Stores a profile for uid through the app's repository. */
    public static void storeUser(String uid, User user) {
        user.setId(uid);
        SpointApplication.getInstance().databaseRepository.setUser(uid, user).subscribe();
        idle();
    }

    /** Reads uid's profile back from the store. */
    public static User loadUser(String uid) {
        User[] user = new User[1];
        SpointApplication.getInstance().databaseRepository.getUserInfo(uid)
                .subscribe((DocumentSnapshot snapshot) -> user[0] = snapshot.toObject(User.class));
        idle();
        return user[0];
    }
}
