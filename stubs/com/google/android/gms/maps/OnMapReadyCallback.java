// Stand-in for the Google Maps SDK (not served here): told when a map fragment's GoogleMap is ready; see README, "Stand-ins".
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
	void onMapReady(GoogleMap googleMap);
}
