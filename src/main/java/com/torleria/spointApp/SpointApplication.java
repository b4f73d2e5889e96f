/*
 * Keeps the signed-in user's profile in memory, follows the device's location, and writes the
 * user, location history, notifications and tracking flags through the injected repositories.
 * Location fixes come in through writeLocation, which throttles them and decides whether the
 * device has moved. If it has, updateUserLocation stamps a new position and updateSelf writes the
 * user; the bound LocationUpdatesService and the geofence registration in getGeofences are also
 * switched on or off from there. Static fields hold state shared across calls. mApp is set at the
 * start of onCreate, and most static helpers reach the instance through getInstance, so they need
 * onCreate to have run. Every Rx subscription is added to one CompositeDisposable, which is
 * cleared under memory pressure or on terminate.
 */
package com.torleria.spointApp;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torleria.spointApp.data.model.Contact;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.ID;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.TimelineHistory;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.di.DaggerAppComponent;
import com.torleria.spointApp.receiver.GeofenceBroadcastReceiver;
import com.torleria.spointApp.service.LocationUpdatesService;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.utils.WebServices;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Registered at the end of onCreate as an observer of the whole process lifecycle, so the two
 * annotated methods below follow app-wide start and stop, not single activities.
 */
public class SpointApplication extends DaggerApplication implements LifecycleObserver
{
	private static final String TAG = "SpointApplication";

	@Inject
	public DatabaseRepository databaseRepository;

	@Inject
	public AuthRepository authRepository;
	/**
	 * Created with no Looper argument while the Application is being constructed on the main
	 * thread, so runnables posted to it, such as the toasts in makeText, run on the main thread.
	 */
	public Handler mHandler = new Handler();
	public static User mSelectedUser;
	public static NewGroup mSelectedGroupData;
	public static ContactRequest mSelectedContact;
	public static ArrayList<ContactRequest> localContacts = new ArrayList<>();
	public static TimelineHistory mSelectedTimelineHistory;
	/**
	 * Each subscription in this class adds its Disposable here. clear() cancels them all but
	 * leaves the composite usable, so later subscriptions can still be added after a memory
	 * callback.
	 */
	private CompositeDisposable disposable = new CompositeDisposable();
	/**
	 * Copied into the user record by updateUser and updateUserLocation. This class only reads it,
	 * so whatever value it holds at that moment is what gets written.
	 */
	public static String mToken;
	/**
	 * Assigned as the first step of onCreate. getInstance returns null until then.
	 */
	private static SpointApplication mApp;

	/**
	 * Counts consecutive accepted fixes that showed no significant move, and is reset to 0 when a
	 * move is seen. The check is == 5, so the still actions run once, on the fifth still fix. The
	 * sixth and later still fixes keep counting past 5 without repeating them.
	 */
	public static int mCreateGeofenceCounter = 0;
	/**
	 * The handler, its Runnable and the HandlerThread below together run the delayed "stopped
	 * moving" task. updateUserLocation replaces all three on every accepted update.
	 */
	private Handler mMovingHandler;
	private Runnable mMovingRunnable;
	private HandlerThread mHandlerThread;
	public static AppEventsLogger logger;
	private static final String CURRENCY_STRING = "INR";
	private static FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Latch for the moved branch of writeLocation. Once set, repeated moved fixes skip starting
	 * the service and geofences again, until a still fix clears the latch.
	 */
	private static boolean isLocationUpdateStarted;

	public User mUser;
	public static boolean wasInBackground;
	/**
	 * This class only ever sets it to true. Once set, writeLocation skips every further
	 * getGeofences call unless other code clears it.
	 */
	public static boolean isGeofenceRegisterInBackground;
	public static boolean isLocationUpdating;

	@Override
	public void onCreate()
	{
		// DaggerApplication fills the @Inject repository fields during super.onCreate, so the
		// repositories are usable from here on.
		super.onCreate();
		mApp = this;
		// All setup steps share one catch. If an early step throws, the later ones are skipped,
		// such as binding the service and registering the lifecycle observer.
		try
		{
			 AppEventsLogger.activateApp(this);
			 mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			logger = AppEventsLogger.newLogger(this);
			FirebaseMessaging.getInstance().subscribeToTopic("news");
			MultiDex.install(this);
			// The geofencing client must exist before getGeofences or removeGeofences is called.
			// Otherwise those calls fail inside their own catch blocks.
			mGeofencingClient = LocationServices.getGeofencingClient(this);
			onStartBindService();
			ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected AndroidInjector<? extends DaggerApplication> applicationInjector()
	{
		return DaggerAppComponent.builder().application(this).build();
	}

	/**
	 * Sets wasInBackground to true when the process reaches STARTED. onMoveToBackground sets it
	 * back to false on STOP.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground()
	{
		// app moved to foreground
		wasInBackground = true;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground()
	{
		// app moved to background
		wasInBackground = false;
	}

	/*
	 *
	 * On Start Bind service for the mService and calling connected and disconnected
	 * methods.
	 * */
	public static LocationUpdatesService mService;

	private static boolean mBound = false;

	/**
	 * A single static connection shared by every bind and unbind call. onServiceConnected arrives
	 * asynchronously after bindService returns, so mService can still be null right after
	 * onStartBindService.
	 */
	private static final ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// We've bound to LocalService, cast the IBinder and get LocalService
			// instance.
			LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			mService = null;
			mBound = false;
		}
	};

	/**
	 * Called from onCreate and again from writeLocation on each move and on the fifth still fix.
	 * Each call issues a new bindService with the same connection.
	 */
	public void onStartBindService()
	{
		try
		{
			bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
			// mBound is set as soon as bindService returns, without waiting for
			// onServiceConnected. This lets onStopBindService unbind a connection that has not
			// reported in yet.
			mBound = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unbinds only when mBound is set. A failed unbind is caught, so a second call after an
	 * unexpected disconnect does not crash.
	 */
	public void onStopBindService()
	{
		Log.v(TAG, "Unbind Service");
		try
		{
			if (mBound)
			{
				unbindService(mServiceConnection);
				mBound = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Filters raw fixes. A fix less than 5 s after the last accepted one is dropped. Otherwise it
	 * is compared with the stored user position, and the method either writes a new location
	 * (moved) or counts a still fix. Example: a fix 3 s after the previous one returns at once. A
	 * fix 80 m from the stored position takes the moved branch.
	 */
	public static void writeLocation(Context mContext, Location mLocation)
	{
		try
		{
			// The default of 0 means no saved time exists, so the first fix after install or after
			// clearing prefs always passes the throttle.
			long lastUpdateTime = SharedPrefs.loadPref(mContext, mContext.getResources().getString(R.string.lastUpdateTime), 0L);

			if (lastUpdateTime != 0)
			{
				long timeDiff = System.currentTimeMillis() - lastUpdateTime;
				if (timeDiff < 5000) {
					return;
				}
			}
			// The time is saved before the user and location checks below, so a fix rejected there
			// still uses up the next 5 s window.
			SharedPrefs.savePref(mContext, mContext.getResources().getString(R.string.lastUpdateTime), System.currentTimeMillis());
			Log.v(TAG, "lastUpdateTime : " + System.currentTimeMillis());
			// getUser is asynchronous, so on this call mUser is still null and the check below
			// returns. Later fixes see the loaded user.
			if (SpointApplication.getInstance().mUser == null)
			{
				SpointApplication.getInstance().getUser(SpointApplication.getInstance().authRepository.getCurrentUid());
			}
			if (SpointApplication.getInstance().mUser == null || mLocation == null)
			{
				return;
			}
			// 12 hours is 43,200,000 ms. A stored timestamp older than this forces the moved
			// branch even when the distance is small.
			long twelveHoursAgo = System.currentTimeMillis() - 1000 * 60 * 60 * 12;
			long firestoreTime = SpointApplication.getInstance().mUser.getLocationTimeStamp();
			double distance = getDistanceBetween(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()),
					new LatLng(SpointApplication.getInstance().mUser.getLatitude(), SpointApplication.getInstance().mUser.getLongitude()));
			// Example: stored position 30 m away with a 2-hour-old timestamp takes the still
			// branch. 60 m away, or a 13-hour-old timestamp, takes the moved branch.
			if (distance > 50 || twelveHoursAgo > firestoreTime)
			{
				mCreateGeofenceCounter = 0;
				// Only fixes with reported accuracy under 50 m are written to the profile. Less
				// accurate fixes still start the service and geofence steps below.
				if (mLocation.getAccuracy() < 50)
				{
					SpointApplication.getInstance().updateUserLocation(mContext,
							new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
				}
				if (!isLocationUpdateStarted)
				{
					isLocationUpdateStarted = true;
					if (!isGeofenceRegisterInBackground)
					{
						isGeofenceRegisterInBackground = true;
						SpointApplication.getInstance().getGeofences(mContext, new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
					}

                    // Both fine and coarse location must be granted before location updates are
                    // requested from the service.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The service is bound again. If it has not connected yet, mService is
                        // null and updates are not started on this pass. The latch is already set,
                        // so they are not retried until a still fix clears it.
                        SpointApplication.getInstance().onStartBindService();
                        if (mService != null)
                        {
                            mService.requestLocationUpdates();
                            mService.startForegroundService();
                        }
                        mCreateGeofenceCounter = 0;
                    }
				}
			}
			else
			{
				// Still branch: the fix is close to the stored position and the stored timestamp
				// is recent.
				mCreateGeofenceCounter++;
				// The stored user flips to not moving on the first still fix, so the flag can
				// clear before the 2-minute timer in updateUserLocation fires.
				if (SpointApplication.getInstance().mUser.isMoving())
				{
					try
					{
						mApp.mUser.setMoving(false);
						mApp.updateUser();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				// Clearing the latch lets the next moved fix start the service and geofences
				// again.
				isLocationUpdateStarted = false;
				// On the fifth consecutive still fix, geofences are registered around the current
				// spot and location updates stop. From then on, further tracking depends on
				// geofence transitions.
				if (mCreateGeofenceCounter == 5)
				{
					if (!isGeofenceRegisterInBackground)
					{
						isGeofenceRegisterInBackground = true;
						SpointApplication.getInstance().getGeofences(mContext, new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
					}
					SpointApplication.getInstance().onStartBindService();
					if (mService != null)
					{
						mService.removeLocationUpdates();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static GeofencingClient mGeofencingClient;
	/**
	 * Rebuilt from scratch on every getGeofences call and read by getGeofencingRequest. The
	 * PendingIntent below is created once and then reused.
	 */
	private static ArrayList<Geofence> mGeofenceList;
	private static PendingIntent mGeofencePendingIntent;

	/**
	 * Registers a 100 m fence with ID TRACK_GEOFENCE around the given point, plus one fence per
	 * saved location returned for the current uid. The fences are registered whether the query
	 * returns documents, returns none, or fails. In the last two cases only TRACK_GEOFENCE is
	 * registered. Fine-location permission is needed in every case.
	 */
	public void getGeofences(Context mContext, LatLng mLatlng)
	{
		try
		{
			if (SpointApplication.getInstance() == null || SpointApplication.getInstance().mUser == null)
			{
				return;
			}
			// Create geofence force from new geofence
			mGeofenceList = new ArrayList<>();
			mGeofenceList.add(new Geofence.Builder()
					// Set the request ID of the geofence. This is a string to identify this
					// geofence.
					.setRequestId("TRACK_GEOFENCE")
					.setCircularRegion(mLatlng.latitude, mLatlng.longitude, 100)
					.setExpirationDuration(1000 * 60 * 60 * 12).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
					 .build());

			databaseRepository.getGeofenceLocations(this.authRepository.getCurrentUid())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<QuerySnapshot>()
			{
				@Override
				public void onSubscribe(@NonNull Disposable d)
				{
					disposable.add(d);
				}

				@Override
				public void onNext(@Nullable QuerySnapshot documentSnapshots)
				{
					if (documentSnapshots != null && documentSnapshots.getDocuments().size() > 0)
					{
						for (QueryDocumentSnapshot document : documentSnapshots)
						{
							LocationData locationData = document.toObject(LocationData.class);
							locationData.setKey(locationData.getKey());
							// Documents that map to a null key produce no fence.
							if (locationData.getKey() != null)
							{
								// Radius is at least 50 m. A saved radius of 20 becomes 50, and a
								// radius of 200 stays 200.
								int radius = Math.max(locationData.getRadius(), 50);
								// Create geofence force from new geofence
								mGeofenceList.add(new Geofence.Builder()
										// Set the request ID of the geofence. This is a string to identify this
										// geofence.
										.setRequestId(locationData.getKey()).
										setCircularRegion(locationData.getLatitude(),
												locationData.getLongitude(), radius)
										.setExpirationDuration(1000 * 60 * 60 * 12)
										.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
										.build());
							}
						}
						// Without fine location the whole list is dropped and nothing is
						// registered.
						if (ActivityCompat.checkSelfPermission(SpointApplication.this.getApplicationContext(),
								Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						{
							return;
						}
						mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent(mContext));
					}
					else
					{
						if (ActivityCompat.checkSelfPermission(SpointApplication.this.getApplicationContext(),
								Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						{
							return;
						}
						mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent(mContext));
					}
				}

				// On a failed query, only the TRACK_GEOFENCE fence built before the query is
				// registered.
				@Override
				public void onError(@NonNull Throwable e)
				{
					if (ActivityCompat.checkSelfPermission(SpointApplication.this.getApplicationContext(),
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					{
						return;
					}
					mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent(mContext));
					Log.d(TAG, "onError: "+e.getMessage());
				}

				@Override
				public void onComplete()
				{
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds and returns a GeofencingRequest. Specifies the list of geofences to be
	 * monitored. Also specifies how the geofence notifications are initially
	 * triggered.
	 */
	private static GeofencingRequest getGeofencingRequest()
	{
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

		// The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should
		// trigger a
		// GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the
		// device
		// is already inside that geofence.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

		// Add the geofences to be monitored by geofencing service.
		builder.addGeofences(mGeofenceList);

		// Return a GeofencingRequest.
		return builder.build();
	}

	/**
	 * Gets a PendingIntent to send with the request to add or remove Geofences.
	 * Location Services issues the Intent inside this PendingIntent whenever a
	 * geofence transition occurs for the current list of geofences.
	 *
	 * @return A PendingIntent for the BroadcastReceiver that handles geofence
	 * transitions.
	 */
	private static PendingIntent getGeofencePendingIntent(Context mContext)
	{
		// Reuse the PendingIntent if we already have it.
		if (mGeofencePendingIntent != null)
		{
			return mGeofencePendingIntent;
		}
		Intent intent = new Intent(mContext, GeofenceBroadcastReceiver.class);
		// We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
		// calling
		// addGeofences() and removeGeofences().
		mGeofencePendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return mGeofencePendingIntent;
	}

	/**
	 * Removes every fence registered with the shared PendingIntent, TRACK_GEOFENCE included. If
	 * the client was never created, the exception is caught and nothing happens.
	 */
	public static void removeGeofences(Context mContext)
	{
		try
		{
			mGeofencingClient.removeGeofences(getGeofencePendingIntent(mContext));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * override Low Memory and removes the service unbind
	 * */
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		onStopBindService();
		if (disposable != null)
		{
			disposable.clear();
		}
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		onStopBindService();
		if (disposable != null)
		{
			disposable.clear();
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Runs at every trim level, including when the UI is merely hidden, so the service is
		// unbound whenever the system trims.
		super.onTrimMemory(level);
		onStopBindService();
		if (disposable != null)
		{
			disposable.clear();
		}
	}

	/**
	 * A MODE_DB preference of 1 selects the dev path. Any other value, including a missing
	 * preference (0), selects the default path.
	 */
	public String getBasePath()
	{
		int type = SharedPrefs.loadPref(this, Constants.MODE_DB, 0);
		if (type == 1)
		{
			return Constants.FIREBASE_DATA_BASE_PATH_DEV;
		}
		else
		{
			return Constants.FIREBASE_DATA_BASE_PATH;
		}
	}

	public static synchronized SpointApplication getInstance()
	{
		return mApp;
	}

	/**
	 * Only a uid of exactly 28 characters is fetched. The result arrives asynchronously on the
	 * main thread and replaces mApp.mUser only when the document maps to a non-null User. On an
	 * error the old value is kept.
	 */
	public void getUser(String uid)
	{
		try
		{
			if(uid != null && uid.length()==28)
			{
				databaseRepository.getUserInfo(uid)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DocumentSnapshot>()
				{
					@Override
					public void onSubscribe(@NonNull Disposable d)
					{
						disposable.add(d);
					}

					@Override
					public void onNext(@NonNull DocumentSnapshot documentSnapshot)
					{
						if (documentSnapshot != null)
						{
							User user = documentSnapshot.toObject(User.class);
							if (user != null)
							{
								mApp.mUser = user;
							}
						}
					}

					@Override
					public void onError(@NonNull Throwable e)
					{
						Log.d(TAG, "onError: " + e.getMessage());
					}

					@Override
					public void onComplete()
					{
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Posting through mHandler lets background threads, such as the ones started in this class,
	 * show toasts safely on the main thread.
	 */
	public void makeText(final String toast, final int length)
	{
		// Create Runnable
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.v(TAG, toast);
				Toast.makeText(SpointApplication.this, toast, length).show();
			}
		});
	}

	// Show Toast Message Only
	public void makeText(final String toast)
	{
		// Create Runnable
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.v(TAG, toast);
				Toast.makeText(SpointApplication.this, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void networkCheck()
	{
		try
		{
			if (!Utilities.isNetworkAvailable(this))
			{
				mApp.makeText("Network not available");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the number saved in preferences and falls back to the loaded user. Returns null when
	 * neither is available.
	 */
	public String getCurrentUserPhoneNumber()
	{
		String phoneNumber = SharedPrefs.loadPref(this, getResources().getString(R.string.phonenumber), null);
		if (phoneNumber == null && mApp.mUser != null)
		{
			phoneNumber = mApp.mUser.getPhoneNumber();
		}
		return phoneNumber;
	}

	/**
	 * Writes a separate tracking record that holds only the user id and the flag. mUser must be
	 * non-null, because its id is read first.
	 */
	private void updateUserMovedAfter8hr(int movedAfter8hr)
	{
		ID id = new ID();
		id.setId(mApp.mUser.getId());
		id.setMovedAfter8hr(movedAfter8hr);
		databaseRepository.setTrackUser(id)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver()
		{
			@Override
			public void onSubscribe(@NonNull Disposable d)
			{
				disposable.add(d);
			}

			@Override
			public void onComplete()
			{
				Log.d(TAG, "onComplete: Friend request decline");
			}

			@Override
			public void onError(@NonNull Throwable e)
			{
				Log.d(TAG, "onError: "+e.getMessage());
			}
		});
	}

	/**
	 * Does its work on a new thread. It restarts the 2-minute not-moving timer, updates the
	 * movedAfter8hr flag, stamps position, time, battery and moving=true on mUser, then writes the
	 * user and appends a location-history point.
	 */
	public void updateUserLocation(Context mContext, LatLng latLng)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Skipped when no user is loaded, when the user's location sharing is off, or
					// when either coordinate is exactly 0.
					if (mApp.mUser == null || !mApp.mUser.isLocationOn() || latLng == null || latLng.latitude == 0 || latLng.longitude == 0)
					{
						return;
					}
					// The pending "not moving" task is removed from the old handler, and the old
					// thread is quit, before mMovingHandler and mMovingRunnable are replaced; after
					// that the old task can no longer be reached to cancel it.
					if (mMovingHandler != null)
					{
						mMovingHandler.removeCallbacks(mMovingRunnable);
						mHandlerThread.quit();
						mHandlerThread = new HandlerThread("HandlerThread");
						mHandlerThread.start();
						mMovingHandler = new Handler(mHandlerThread.getLooper());
					}
					else
					{
						mHandlerThread = new HandlerThread("HandlerThread");
						mHandlerThread.start();
						mMovingHandler = new Handler(mHandlerThread.getLooper());
					}
					mMovingRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								mApp.mUser.setMoving(false);
								mApp.updateUser();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					};
					// 120,000 ms is 2 minutes. Each accepted update cancels the previous timer, so
					// steady updates keep moving=true. A 2-minute gap writes moving=false.
					mMovingHandler.postDelayed(mMovingRunnable, 120000);

					long currentTime = System.currentTimeMillis();
					// Compares against the timestamp from before this update, which is overwritten
					// further down. 8 hours is 28,800,000 ms. Example: last stamp 9 hours ago with
					// flag 0 sets the flag to 1 in both the user and the tracking record. An
					// update within 8 hours while the flag is 1 sets it back to 0.
					if (currentTime - SpointApplication.getInstance().mUser.getLocationTimeStamp() >= 1000 * 60 * 60 * 8)
					{
						if (mApp.mUser.getMovedAfter8hr() == 0)
						{
							mApp.mUser.setMovedAfter8hr(1);
							mApp.updateUser();
							updateUserMovedAfter8hr(1);
						}
					}
					else if (mApp.mUser.getMovedAfter8hr() == 1)
					{
						mApp.mUser.setMovedAfter8hr(0);
						mApp.updateUser();
						updateUserMovedAfter8hr(0);
					}

					mApp.mUser.setId(authRepository.getCurrentUid());
					mApp.mUser.setToken(mToken);
					mApp.mUser.setDeviceType(Constants.ANDROID);
					mApp.mUser.setLatitude(latLng.latitude);
					mApp.mUser.setLongitude(latLng.longitude);
					mApp.mUser.setLocation(new GeoPoint(latLng.latitude, latLng.longitude));
					mApp.mUser.setLocationTimeStamp(System.currentTimeMillis());
					mApp.mUser.setMoving(true);
					float batLevel = getBatteryLevel(mContext);
					// Example: level 73 with scale 100 gives 73.0, stored as "73%". The int cast
					// truncates, so 73.9 also becomes "73%".
					SpointApplication.getInstance().mUser.setBatteryLevel((int) batLevel + "%");
					updateSelf();
					// Reads coordinates from mUser, so it must run after they are set above.
					updateLocationData();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Registering a null receiver for the sticky battery broadcast returns the last battery intent
	 * without keeping a receiver. Example: level 150 with scale 200 gives 75.0.
	 */
	public float getBatteryLevel(Context mContext)
	{
		Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Fall back to 50% when the level or scale is unknown.
		if (level == -1 || scale == -1)
		{
			return 50.0f;
		}
		return ((float) level / (float) scale) * 100.0f;
	}

	/**
	 * Returns the distance in meters as a boxed Double, or null when either point is null.
	 */
	public static Double getDistanceBetween(LatLng point1, LatLng point2)
	{
		if (point1 == null || point2 == null)
		{
			return null;
		}
		float[] result = new float[1];
		Location.distanceBetween(point1.latitude, point1.longitude, point2.latitude, point2.longitude, result);
		return (double) result[0];
	}

	/**
	 * Appends the user's current coordinates with the current time, stored under the user id and
	 * the date string from Common.getCurrentDate.
	 */
	public void updateLocationData()
	{
		try
		{
			if (mApp.mUser == null)
			{
				return;
			}
			LocationData locationData = new LocationData();
			locationData.setLatitude(mApp.mUser.getLatitude());
			locationData.setLongitude(mApp.mUser.getLongitude());
			locationData.setTimestamp(System.currentTimeMillis());

			databaseRepository.updateLocationData(mApp.mUser.getId(), Common.getCurrentDate(), locationData)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver()
			{
				@Override
				public void onSubscribe(@NonNull Disposable d)
				{
					disposable.add(d);
				}

				@Override
				public void onComplete()
				{
					Log.d(TAG, "onComplete: Friend request decline");
				}

				@Override
				public void onError(@NonNull Throwable e)
				{
					Log.d(TAG, "onError: "+e.getMessage());
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "updateLocationData Error: " + e.getMessage());
		}
	}


	/**
	 * Refreshes id, token and device type on every call. The creation timestamp is set only while
	 * it is still 0. If mUser is null, the exception is caught and nothing is written.
	 */
	public void updateUser()
	{
		try
		{
			mUser.setId(authRepository.getCurrentUid());
			mUser.setToken(mToken);
			mUser.setDeviceType(Constants.ANDROID);
			if (mUser.getTimestamp() == 0)
			{
				mUser.setTimestamp(Utilities.getCurrentTime());
			}
			updateSelf();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole in-memory user under the current uid with no null check of its own. Callers
	 * either check mUser first or catch the failure.
	 */
	private void updateSelf()
	{
		databaseRepository.setUser(authRepository.getCurrentUid(), mUser)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver()
		{
			@Override
			public void onSubscribe(@NonNull Disposable d)
			{
				disposable.add(d);
			}

			@Override
			public void onComplete()
			{
				Log.d(TAG, "onComplete: Friend request decline");

			}

			@Override
			public void onError(@NonNull Throwable e)
			{
				Log.d(TAG, "onError: "+e.getMessage());
			}
		});
	}

	/**
	 * Clears the stored push token by writing an empty string into the user record.
	 */
	public void removeDeviceToken()
	{
		try
		{
			mApp.mUser.setToken("");
			updateSelf();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes some other user's record under that user's own id, on a new thread. A GeoPoint is
	 * derived only when both coordinates are non-zero.
	 */
	public void updateUser(User user)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (user == null)
					{
						return;
					}
					if (user != null && user.getLatitude() != 0 && user.getLongitude() != 0)
					{
						user.setLocation(new GeoPoint(user.getLatitude(), user.getLongitude()));
					}
					databaseRepository.setUser(user.getId(), user)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver()
					{
						@Override
						public void onSubscribe(@NonNull Disposable d)
						{
							disposable.add(d);
						}

						@Override
						public void onComplete()
						{
							Log.d(TAG, "onComplete: Update User");
						}

						@Override
						public void onError(@NonNull Throwable e)
						{
							Log.d(TAG, "onError: "+e.getMessage());
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Stores the notification only. No push message is sent.
	 */
	public void sendNotification(String uid, Notification notification)
	{
		updateNotification(uid, notification);
	}

	public void updateNotification(String uid, Notification notification)
	{
		databaseRepository.updateNotification(uid, notification)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver()
		{
			@Override
			public void onSubscribe(@NonNull Disposable d)
			{
				disposable.add(d);
			}

			@Override
			public void onComplete()
			{
				Log.d(TAG, "onComplete: Friend request decline");


			}

			@Override
			public void onError(@NonNull Throwable e)
			{
				Log.d(TAG, "onError: "+e.getMessage());
			}
		});
	}

	/**
	 * Decrements the unread count by one and floors it at 0. Example: 3 becomes 2. A count of 0 or
	 * below is written as 0.
	 */
	public void unreadNotificationCount()
	{
		if (mApp != null && mApp.mUser != null && mApp.mUser.getUnreadNotification() > 0)
		{
			mApp.mUser.setUnreadNotification(mApp.mUser.getUnreadNotification() - 1);
			updateSelf();
		}
		else if (mApp != null && mApp.mUser != null)
		{
			mApp.mUser.setUnreadNotification(0);
			updateSelf();
		}
	}

	public void resetNotificationCount()
	{
		if (mApp != null && mApp.mUser != null)
		{
			mApp.mUser.setUnreadNotification(0);
			updateSelf();
		}
	}

	public void resetMessagesCount()
	{
		if (mApp != null && mApp.mUser != null)
		{
			mApp.mUser.setUnreadMessages(0);
			updateSelf();
		}
	}

	/**
	 * Removes the recipient from the notification before storing it, so the stored record carries
	 * no embedded user. A push goes out only when requested and when the recipient id differs from
	 * the current user's, compared case-insensitively. A null recipient throws after the store, so
	 * no push is sent.
	 */
	public void sendNotification(String uid, Notification notification, int deviceType, boolean isSendPushNotification)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					User recipient = notification.getUser();
					notification.setUser(null);
					updateNotification(uid, notification);
					if (isSendPushNotification && !recipient.getId().equalsIgnoreCase(SpointApplication.this.mUser.getId()))
					{
						PushNotification push = new PushNotification();
						push.message = notification.getMessage();
						push.deviceType = deviceType;
						push.type = notification.getNotificationType();
						// The listed notification types get an empty title.
						if (notification != null && notification.getNotificationType() != null && notification.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPTED_DIRECTLY))
						{
							push.title = "";
						}
						else if (notification != null && notification.getNotificationType() != null && notification.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_REJECT))
						{
							push.title = "";
						}
						else if (notification != null && notification.getNotificationType() != null && notification.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST))
						{
							push.title = "";
						}
						else if (notification != null && notification.getNotificationType() != null && notification.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST))
						{
							push.title = "";
						}
						else if (notification != null && notification.getNotificationType() != null && notification.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY))
						{
							push.title = "";
						}
						else if (notification != null && notification.getNotificationType() != null && notification.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_GEOFENCE))
						{
							push.title = "";
						}
						else if (notification != null && notification.getNotificationType() != null && notification.getNotificationType().equalsIgnoreCase(Constants.NOTIFICATION_FOLLOWER_REQUEST_ACCEPT))
						{
							push.title = "";
						}
						else
						{
							// Any other type, including a null type, uses the type string itself
							// as the title.
							push.title = notification.getNotificationType();
						}
						// Only the single token field is filled here, so sendPN takes its
						// single-token path.
						push.token = recipient.getToken();
						push.sender_id = notification.getSenderId();
						sendPN(push);
					}
					else
					{
						Log.i(TAG, "same user notificaiton not sending");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Sends on a new thread. push.deviceType is overwritten for each platform in the tokens
	 * object, so the same push object must not be reused concurrently.
	 */
	public void sendPN(PushNotification push)
	{
		try
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// A single token is used only when there is no tokens object. Otherwise
						// one request is sent per platform present, reusing push with deviceType
						// changed each time.
						if (Utilities.has(push.token) && !Utilities.has(push.tokens))
						{
							WebServices.getInstance().makePostRequest(push);
						}
						else if (Utilities.has(push.tokens))
						{
							if (push.tokens.has(Constants.ANDROID_TEXT))
							{
								push.deviceType = Constants.ANDROID;
								WebServices.getInstance().makePostRequest(push);
							}
							if (push.tokens.has(Constants.IOS_TEXT))
							{
								push.deviceType = Constants.IOS;
								WebServices.getInstance().makePostRequest(push);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean checkPermission(Context context, String permission)
	{
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Logs to both Facebook app events and Firebase Analytics. Nothing is caught, so a call before
	 * onCreate has set logger and mFirebaseAnalytics throws.
	 */
	public static void logCompletedRegistrationEvent(String registrationMethod)
	{
		Bundle fbParams = new Bundle();
		fbParams.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
		fbParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY_STRING);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, fbParams);

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "registration_method");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, registrationMethod);
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "login");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

	}

	public static void logAddFriendsEvent(String followRequest)
	{
		Bundle fbParams = new Bundle();
		fbParams.putString("FollowRequest", followRequest);
		logger.logEvent("Add Friends", fbParams);

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "FollowRequest");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "isAdd");
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FollowRequest");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	/**
	 * Deletes everything under the app's data directory (the parent of the cache directory) except
	 * the lib entry, including files such as preferences and databases. If listing fails, the
	 * exception is caught.
	 */
	public void clearApplicationData()
	{
		try
		{
			File cacheDirectory = getCacheDir();
			File applicationDirectory = new File(cacheDirectory.getParent());
			if (applicationDirectory.exists())
			{
				String[] fileNames = applicationDirectory.list();
				for (String fileName : fileNames)
				{
					if (!fileName.equals("lib"))
					{
						deleteFile(new File(applicationDirectory, fileName));
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Walks the tree depth-first. For a directory it deletes the contents and leaves the directory
	 * itself in place. Returns true only if every file delete succeeded, and true for null.
	 */
	public static boolean deleteFile(File file)
	{
		boolean deletedAll = true;
		if (file != null)
		{
			if (file.isDirectory())
			{
				String[] children = file.list();
				for (int i = 0; i < children.length; i++)
				{
					// The recursive call is placed before && so it still runs after an earlier
					// failure. Otherwise short-circuiting would skip the remaining children.
					deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
				}
			}
			else
			{
				deletedAll = file.delete();
			}
		}
		return deletedAll;
	}

	private ArrayList<Contact> contactsArray = new ArrayList<>();
}
