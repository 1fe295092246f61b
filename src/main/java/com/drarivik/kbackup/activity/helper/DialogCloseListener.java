/*
 * Single-method callback stored on SystemDialogWatcher through setListener.
 */
package com.drarivik.kbackup.activity.helper;

public interface DialogCloseListener {

    void onSystemDialogClosed();

}
