// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not served here): routes an activity's results to the registered callbacks; see README, "Stand-ins".
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager
{
	// True when the request code belongs to a registered callback, which then gets the result.
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		private Factory()
		{
		}

		public static CallbackManager create()
		{
			return new CallbackManagerImpl();
		}
	}
}
