// Stand-in for the Places SDK (a place service, not served here): remembers that it was initialised; see README, "Stand-ins".
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places
{
	private static String sApiKey;

	private Places()
	{
	}

	public static synchronized void initialize(Context context, String apiKey)
	{
		sApiKey = apiKey;
	}

	public static synchronized boolean isInitialized()
	{
		return sApiKey != null;
	}
}
