/*
 * Events a dialog reports to its host, each tagged with the dialog's id and a data Bundle: cancel,
 * confirm, neutral, or a numeric result.
 */
package com.drarivik.kbackup.tasklist;

import android.os.Bundle;

public interface FragmentCallback {

	void onDialogCancel(int dialogId, Bundle data);

	void onDialogConfirm(int dialogId, Bundle data);

	void onDialogResult(int dialogId, int result, Bundle data);

	void onDialogNeutral(int dialogId, Bundle data);
}
