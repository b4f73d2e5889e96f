/*
 * Reports the answer of a confirmation dialog back to its caller.
 */
package com.torleria.spointApp.interfaces;

public interface AlertDialogCallBack {
    void positive(boolean isConfirmed);
}
