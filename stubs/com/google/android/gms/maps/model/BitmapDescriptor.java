// Stand-in for the Google Maps SDK (not served here): a marker icon, kept as the bitmap or drawable resource it was made from; see README, "Stand-ins".
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	final Bitmap mBitmap;
	final int mResourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId)
	{
		mBitmap = bitmap;
		mResourceId = resourceId;
	}
}
