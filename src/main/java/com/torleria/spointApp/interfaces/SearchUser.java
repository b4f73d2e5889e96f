package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.User;

/**
 * Actions on a user row of the search, suggestion and near-me lists.
 */
public interface SearchUser {
    void selectedUser(User user);

    void cancelContactRequest(User user);

    void unfollow(User user);

    void validateContactRequest(User user);
}
