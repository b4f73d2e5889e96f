package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.User;

/**
 * A member card of the circle map was tapped, on the photo or elsewhere.
 */
public interface GroupFriendsScrollCallBack {
    void redirectToProfile(User user, boolean fromImage);
}
