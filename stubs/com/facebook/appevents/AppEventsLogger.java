// Stand-in for Facebook App Events (an analytics service, not served here): records activations and logged events, sends nothing; see README, "Stand-ins".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger
{
	private static final String TAG = "AppEventsLogger";
	private static final List<Pair<String, Bundle>> EVENTS = new ArrayList<>();

	private AppEventsLogger()
	{
	}

	// Recorded as an EVENT_NAME_ACTIVATED_APP event without params.
	public static void activateApp(Application application)
	{
		record(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null);
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		record(eventName, parameters);
	}

	private static void record(String eventName, Bundle parameters)
	{
		Log.d(TAG, "Event " + eventName + ": " + parameters);
		synchronized (EVENTS)
		{
			EVENTS.add(Pair.create(eventName, parameters == null ? null : new Bundle(parameters)));
		}
	}
}
