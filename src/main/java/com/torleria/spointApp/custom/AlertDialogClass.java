/*
 * Builds and shows an AlertDialog the moment it is constructed. Every shorter constructor chains
 * into the nine-argument one, filling in button labels, flags and callbacks. The positive button
 * calls callBack.positive(true), and the negative button, when shown, calls
 * negativeCallBack.positive(false).
 */
package com.torleria.spointApp.custom;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torleria.spointApp.interfaces.AlertDialogCallBack;

/**
 * Shows a message at once; the buttons report to the callbacks, if there are any.
 */
public class AlertDialogClass {

    /** A Yes/No question. */
    public AlertDialogClass(Context context, String message, AlertDialogCallBack callBack) {
        // Shows both buttons, lets the dialog be cancelled, and sends only the Yes press to the
        // callback.
        this(context, message, "No", "Yes", true, true, callBack);
    }

    public AlertDialogClass(Context context, String message, boolean showNegative, boolean cancelable,
                            AlertDialogCallBack callBack) {
        // With showNegative the labels are No and Yes; without it only one button, labelled OK, is
        // shown.
        this(context, message, "No", showNegative ? "Yes" : "OK", showNegative, cancelable, callBack);
    }

    public AlertDialogClass(Context context, String message, boolean showNegative, boolean cancelable) {
        // With no callback, either button only closes the dialog.
        this(context, message, "No", "OK", showNegative, cancelable, null);
    }

    public AlertDialogClass(Context context, String message, boolean showNegative, AlertDialogCallBack callBack) {
        this(context, message, "No", showNegative ? "Yes" : "OK", showNegative, true, callBack);
    }

    public AlertDialogClass(Context context, String message, String negative, String positive, boolean showNegative,
                            boolean cancelable, AlertDialogCallBack callBack) {
        // negativeCallBack is passed as null, so in every shorter form a No press reaches no
        // callback. Touching outside also cancels exactly when cancelable is true.
        this(context, message, negative, positive, showNegative, cancelable, null, callBack, cancelable);
    }

    /** The full form: each button reports to its own callback, if there is one. */
    public AlertDialogClass(Context context, String message, String negative, String positive, boolean showNegative,
                            boolean cancelable, AlertDialogCallBack negativeCallBack, AlertDialogCallBack callBack,
                            boolean canceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.positive(true);
                        }
                    }
                });
        // When showNegative is false no negative button is added, so negativeCallBack can never be
        // called.
        if (showNegative) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeCallBack != null) {
                        negativeCallBack.positive(false);
                    }
                }
            });
        }
        // show() returns the dialog, and the outside-touch flag is set on it after showing.
        // Dismissal by back press or outside touch calls neither callback.
        builder.show().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
