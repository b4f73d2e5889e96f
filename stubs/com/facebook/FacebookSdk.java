// Stand-in for the Facebook SDK core (a sign-in service, not served here): hands out the application context; see README, "Stand-ins".
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private FacebookSdk()
	{
	}

	// The running Application, found through ActivityThread (on Android and in Robolectric), as
	// the app never calls sdkInitialize.
	public static Context getApplicationContext()
	{
		Context application;
		try
		{
			application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new FacebookException("No application context: " + e);
		}
		if (application == null)
			throw new FacebookException("No application has been created yet");
		return application;
	}
}
