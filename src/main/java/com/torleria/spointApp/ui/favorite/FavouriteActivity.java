package com.torleria.spointApp.ui.favorite;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;

/**
 * The user's favourite places: the saved places of the "Favourite" kind (named so, as the
 * preset), listed, added and edited as SetLocationActivity does for all places.
 */
public class FavouriteActivity extends SetLocationActivity {

    private static final String FAVOURITE = "Favourite";

    @Override
    protected int getTitleRes() {
        return R.string.favourite_title;
    }

    @Override
    protected String getNewPlaceName() {
        return FAVOURITE;
    }

    @Override
    protected boolean isShown(LocationData place) {
        return place.getLocationName().toLowerCase().contains(FAVOURITE.toLowerCase());
    }
}
