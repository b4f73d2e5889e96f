// Stand-in for Firebase Instance ID (a push-token service, not served here): hands out one random token per process, sends nothing; see README, "Stand-ins".
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseInstanceId
{
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private static String token;

	private FirebaseInstanceId()
	{
	}

	public static FirebaseInstanceId getInstance()
	{
		return INSTANCE;
	}

	// Completes on the main looper, always with the same token for the process.
	public Task<InstanceIdResult> getInstanceId()
	{
		String current = token();
		TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(() -> current));
		return source.getTask();
	}

	private static synchronized String token()
	{
		if (token == null)
		{
			byte[] bytes = new byte[96];
			new SecureRandom().nextBytes(bytes);
			token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		}
		return token;
	}
}
