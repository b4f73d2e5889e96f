package com.torleria.spointApp.interfaces;

import android.view.View;
import com.torleria.spointApp.data.model.User;

/**
 * A row, or the user on a row, was tapped.
 */
public interface RecyclerViewClick {
    void onClick(View view);

    void onClick(View view, User user);
}
