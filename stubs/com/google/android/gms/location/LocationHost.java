// Stand-in for Google Play services location (not served here): the shared host behind the fused and geofencing clients; see README, "Stand-ins".
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One per application. Listens to the LocationManager's passive provider, which sees every fix of every
 * provider (in Robolectric, every ShadowLocationManager.simulateLocation), and hands each fix on to the
 * fused registrations and to the geofences. While fused updates are wanted it also keeps GPS running.
 */
final class LocationHost implements LocationListener
{
	private static LocationHost sHost;

	private final Context mContext;
	private final LocationManager mManager;
	private final Map<LocationCallback, Looper> mCallbacks = new LinkedHashMap<>();
	private final List<PendingIntent> mUpdateIntents = new ArrayList<>();
	private final Map<String, Fence> mFences = new LinkedHashMap<>();
	private final LocationListener mGpsDriver = new Driver();
	private boolean mListening;
	private boolean mDriving;

	private LocationHost(Context context)
	{
		mContext = context;
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The host of the context's application; a new application (as in each Robolectric test) gets a new one. */
	static synchronized LocationHost of(Context context)
	{
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sHost == null || sHost.mContext != app)
		{
			sHost = new LocationHost(app);
		}
		return sHost;
	}

	/** The newest last known fix over all providers (the passive one first), or null. */
	Location lastKnown()
	{
		List<String> providers = new ArrayList<>(mManager.getAllProviders());
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		providers.add(0, LocationManager.PASSIVE_PROVIDER);
		Location best = null;
		for (String provider : providers)
		{
			Location fix;
			try
			{
				fix = mManager.getLastKnownLocation(provider);
			}
			catch (IllegalArgumentException e)
			{
				continue;
			}
			if (fix != null && (best == null || fix.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()))
			{
				best = fix;
			}
		}
		return best;
	}

	synchronized void addUpdates(LocationRequest request, LocationCallback callback, Looper looper,
			PendingIntent pendingIntent)
	{
		listen();
		if (callback != null)
		{
			mCallbacks.put(callback, looper);
		}
		if (pendingIntent != null && !mUpdateIntents.contains(pendingIntent))
		{
			mUpdateIntents.add(pendingIntent);
		}
		if (!mDriving)
		{
			try
			{
				mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, mGpsDriver,
						Looper.getMainLooper());
				mDriving = true;
			}
			catch (IllegalArgumentException e)
			{
				// no GPS here: fixes come only from whatever feeds the passive provider
			}
		}
	}

	synchronized void removeUpdates(LocationCallback callback, PendingIntent pendingIntent)
	{
		mCallbacks.remove(callback);
		mUpdateIntents.remove(pendingIntent);
		tidy();
	}

	synchronized void addFences(GeofencingRequest request, PendingIntent pendingIntent)
	{
		listen();
		dropExpired();
		Location last = lastKnown();
		long now = SystemClock.elapsedRealtime();
		List<Alert> alerts = new ArrayList<>();
		for (Geofence geofence : request.getGeofences())
		{
			Fence fence = new Fence((CircularGeofence) geofence, pendingIntent, request.getInitialTrigger(), now);
			mFences.remove(geofence.getRequestId());
			mFences.put(geofence.getRequestId(), fence);
			if (last != null)
			{
				fence.inside = fence.geofence.contains(last);
				collect(alerts, fence, fence.initialTransition(fence.inside));
			}
		}
		send(alerts, last);
	}

	synchronized void removeFences(PendingIntent pendingIntent)
	{
		mFences.values().removeIf(fence -> fence.pendingIntent.equals(pendingIntent));
		tidy();
	}

	@Override
	public void onLocationChanged(Location fix)
	{
		Map<LocationCallback, Looper> callbacks;
		List<PendingIntent> intents;
		List<Alert> alerts = new ArrayList<>();
		synchronized (this)
		{
			callbacks = new LinkedHashMap<>(mCallbacks);
			intents = new ArrayList<>(mUpdateIntents);
			dropExpired();
			for (Fence fence : mFences.values())
			{
				boolean inside = fence.geofence.contains(fix);
				if (fence.inside == null)
				{
					collect(alerts, fence, fence.initialTransition(inside));
				}
				else if (inside != fence.inside)
				{
					collect(alerts, fence, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
				}
				fence.inside = inside;
			}
		}
		LocationResult result = LocationResult.create(Collections.singletonList(fix));
		for (Map.Entry<LocationCallback, Looper> entry : callbacks.entrySet())
		{
			LocationCallback callback = entry.getKey();
			Runnable delivery = () ->
			{
				if (isRegistered(callback))
				{
					callback.onLocationResult(result);
				}
			};
			if (entry.getValue() == Looper.myLooper())
			{
				delivery.run();
			}
			else
			{
				new Handler(entry.getValue()).post(delivery);
			}
		}
		for (PendingIntent pendingIntent : intents)
		{
			Intent fillIn = new Intent();
			result.putInto(fillIn);
			if (!send(pendingIntent, fillIn))
			{
				removeUpdates(null, pendingIntent);
			}
		}
		send(alerts, fix);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	private synchronized boolean isRegistered(LocationCallback callback)
	{
		return mCallbacks.containsKey(callback);
	}

	/** Starts the passive listener; throws SecurityException without location permission. */
	private void listen()
	{
		if (!mListening)
		{
			mManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
			mListening = true;
		}
	}

	/** Stops GPS when no fused updates are wanted, and the listener when nothing at all is. */
	private void tidy()
	{
		if (mDriving && mCallbacks.isEmpty() && mUpdateIntents.isEmpty())
		{
			mManager.removeUpdates(mGpsDriver);
			mDriving = false;
		}
		if (mListening && mCallbacks.isEmpty() && mUpdateIntents.isEmpty() && mFences.isEmpty())
		{
			mManager.removeUpdates(this);
			mListening = false;
		}
	}

	private void dropExpired()
	{
		long now = SystemClock.elapsedRealtime();
		for (Iterator<Fence> it = mFences.values().iterator(); it.hasNext(); )
		{
			Fence fence = it.next();
			long duration = fence.geofence.expirationDuration;
			if (duration != Geofence.NEVER_EXPIRE && now - fence.addedAt >= duration)
			{
				it.remove();
			}
		}
	}

	/** Adds the fence to the alert for its PendingIntent and transition, if the fence watches that transition. */
	private static void collect(List<Alert> alerts, Fence fence, int transition)
	{
		if ((transition & fence.geofence.transitionTypes) == 0)
		{
			return;
		}
		for (Alert alert : alerts)
		{
			if (alert.transition == transition && alert.pendingIntent.equals(fence.pendingIntent))
			{
				alert.requestIds.add(fence.geofence.requestId);
				return;
			}
		}
		Alert alert = new Alert(fence.pendingIntent, transition);
		alert.requestIds.add(fence.geofence.requestId);
		alerts.add(alert);
	}

	private void send(List<Alert> alerts, Location fix)
	{
		for (Alert alert : alerts)
		{
			Intent fillIn = new Intent();
			GeofencingEvent.putInto(fillIn, alert.transition, alert.requestIds, fix);
			if (!send(alert.pendingIntent, fillIn))
			{
				removeFences(alert.pendingIntent);
			}
		}
	}

	/** False if the PendingIntent was cancelled. */
	private boolean send(PendingIntent pendingIntent, Intent fillIn)
	{
		try
		{
			pendingIntent.send(mContext, 0, fillIn);
			return true;
		}
		catch (PendingIntent.CanceledException e)
		{
			return false;
		}
	}

	private static final class Fence
	{
		final CircularGeofence geofence;
		final PendingIntent pendingIntent;
		final int initialTrigger;
		final long addedAt;
		/** Whether the last fix was inside; null until a fix is known. */
		Boolean inside;

		Fence(CircularGeofence geofence, PendingIntent pendingIntent, int initialTrigger, long addedAt)
		{
			this.geofence = geofence;
			this.pendingIntent = pendingIntent;
			this.initialTrigger = initialTrigger;
			this.addedAt = addedAt;
		}

		/** The transition the request's initial trigger asks for at the first known position, or 0. */
		int initialTransition(boolean inside)
		{
			if (inside)
			{
				return (initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
						? Geofence.GEOFENCE_TRANSITION_ENTER : 0;
			}
			return (initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0 ? Geofence.GEOFENCE_TRANSITION_EXIT : 0;
		}
	}

	private static final class Alert
	{
		final PendingIntent pendingIntent;
		final int transition;
		final List<String> requestIds = new ArrayList<>();

		Alert(PendingIntent pendingIntent, int transition)
		{
			this.pendingIntent = pendingIntent;
			this.transition = transition;
		}
	}

	/** Keeps GPS running for fused updates; its fixes reach the host through the passive provider. */
	private static final class Driver implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	}
}
