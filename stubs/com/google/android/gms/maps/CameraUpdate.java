// Stand-in for the Google Maps SDK (not served here): a camera move that GoogleMap applies to its camera position; see README, "Stand-ins".
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate
{
	/** Works out the new camera from the current one and the map's size in pixels. */
	interface Move
	{
		CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
	}

	final Move mMove;

	CameraUpdate(Move move)
	{
		mMove = move;
	}
}
