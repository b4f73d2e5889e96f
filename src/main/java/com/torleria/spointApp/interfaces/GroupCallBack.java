/*
 * Callbacks a circle row raises to open the circle's map, details, editor or chat, accept, reject
 * or delete it, and toggle the list's empty view.
 */
package com.torleria.spointApp.interfaces;

import com.torleria.spointApp.data.model.NewGroup;

/**
 * Actions on a circle row.
 */
public interface GroupCallBack {
    void redirectOnMap(NewGroup group);

    void info(NewGroup group);

    void edit(NewGroup group);

    void redirectOnGroupChat(NewGroup group);

    void accept(NewGroup group);

    void reject(NewGroup group);

    void delete(NewGroup group);

    void showEmptyView();

    void hideEmptyView();
}
