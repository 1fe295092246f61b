/*
 * Delivers dialog button callbacks and dismissals on the handler's looper. A message whose what is
 * a DialogInterface button constant carries its OnClickListener in obj, which is called with the
 * dialog. MSG_DISMISS_DIALOG carries the dialog itself in obj. Messages without an obj are
 * dropped.
 */
package com.drarivik.kbackup.ui.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ButtonHandler extends Handler {
	// Button clicks have Message.what as the BUTTON{1,2,3} constant
	private WeakReference<DialogInterface> mDialog;
	/**
	 * The platform button constants are negative, so this positive value cannot collide with them.
	 */
	public static final int MSG_DISMISS_DIALOG = 1;

	public ButtonHandler(DialogInterface dialog) {
		mDialog = new WeakReference<DialogInterface>(dialog);
	}

	@Override
	public final void handleMessage(Message m) {
		if (m == null || m.obj == null) {
			return;
		}
		switch (m.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			if (mDialog != null) {
				DialogInterface dialog = mDialog.get();
				if (dialog != null) {
				   ((DialogInterface.OnClickListener) m.obj).onClick(dialog, m.what);
				}
			}
			break;

		case MSG_DISMISS_DIALOG:
			((DialogInterface) m.obj).dismiss();
		}
	}
}
