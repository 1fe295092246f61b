/*
 * Callback that WarningDialog invokes when its OK button is clicked.
 */
package com.drarivik.kbackup.videomove.dialog;

public interface ConfirmCallback {
	void onConfirm();
}
