/*
 * Overrides nothing, so circle-name suggestions get exactly the rows, ticking and removal of the
 * place-name adapter, and every argument is passed straight through.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;

import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.SetLocationsCallBack;

import java.util.ArrayList;

/**
 * Suggested circle names; rows behave as the place-name suggestions do.
 */
public class PresetForGroupAdapter extends PresetForMeAdapter {

    public PresetForGroupAdapter(Context mContext, ArrayList<String> presetList, boolean selectable,
                                 SetLocationsCallBack mCallBack, User mUser, boolean removable) {
        super(mContext, presetList, selectable, mCallBack, mUser, removable);
    }
}
