// Stand-in for Firebase Cloud Messaging (a push service, not served here): records topic subscriptions, receives nothing; see README, "Stand-ins".
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging
{
	private static final String TAG = "FirebaseMessaging";
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	private static final Set<String> TOPICS = new LinkedHashSet<>();

	private FirebaseMessaging()
	{
	}

	public static FirebaseMessaging getInstance()
	{
		return INSTANCE;
	}

	// Completes on the main looper.
	public Task<Void> subscribeToTopic(String topic)
	{
		synchronized (TOPICS)
		{
			TOPICS.add(topic);
		}
		Log.d(TAG, "Subscribed to topic " + topic);
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
		return source.getTask();
	}
}
