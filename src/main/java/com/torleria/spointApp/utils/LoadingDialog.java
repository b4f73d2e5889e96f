/*
 * A spinner-only dialog: an AlertDialog whose view is a single ProgressBar. It is made
 * non-cancelable in the constructor, so back presses and outside taps do not dismiss it.
 */
package com.torleria.spointApp.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import javax.inject.Inject;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog extends DialogFragment {

    @Inject
    public LoadingDialog() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached, so the dialog can only be built
        // once it is shown.
        return new AlertDialog.Builder(requireContext()).setView(new ProgressBar(requireContext())).create();
    }
}
