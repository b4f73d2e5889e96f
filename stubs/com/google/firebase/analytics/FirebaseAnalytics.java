// Stand-in for Firebase Analytics (an analytics service, not served here): records logged events, sends nothing; see README, "Stand-ins".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Records any event name without checks, whereas Firebase Analytics drops events whose names break
 * its naming rules.
 */
public class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
	private static final List<Pair<String, Bundle>> EVENTS = new ArrayList<>();

	private FirebaseAnalytics()
	{
	}

	public static FirebaseAnalytics getInstance(Context context)
	{
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params)
	{
		Log.d(TAG, "Event " + name + ": " + params);
		synchronized (EVENTS)
		{
			EVENTS.add(Pair.create(name, params == null ? null : new Bundle(params)));
		}
	}

	public static final class Param
	{
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";

		private Param()
		{
		}
	}

	public static final class Event
	{
		public static final String SELECT_CONTENT = "select_content";

		private Event()
		{
		}
	}
}
