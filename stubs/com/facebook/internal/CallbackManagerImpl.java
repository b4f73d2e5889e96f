// Stand-in for the Facebook SDK's CallbackManager implementation (a sign-in service, not served here): one handler per request code; see README, "Stand-ins".
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager
{
	public interface Callback
	{
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> mCallbacks = new HashMap<>();

	// A later registration for the same request code replaces the earlier one.
	public void registerCallback(int requestCode, Callback callback)
	{
		mCallbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Callback callback = mCallbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
