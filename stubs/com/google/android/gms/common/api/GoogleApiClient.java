// Stand-in for Google Play services' GoogleApiClient (play-services-base, not served here): only its connection-failure listener type; see README, "Stand-ins".
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient
{
	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}
}
