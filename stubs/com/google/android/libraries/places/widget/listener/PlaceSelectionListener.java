// Stand-in for the Places SDK (a place service, not served here): told of a chosen place or a failed search; see README, "Stand-ins".
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener
{
	void onPlaceSelected(Place place);

	void onError(Status status);
}
