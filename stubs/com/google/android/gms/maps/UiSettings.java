// Stand-in for the Google Maps SDK (not served here): the map's on-screen controls, kept as settings; see README, "Stand-ins".
package com.google.android.gms.maps;

public final class UiSettings
{
	private boolean mZoomControlsEnabled;

	UiSettings()
	{
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		mZoomControlsEnabled = enabled;
	}
}
