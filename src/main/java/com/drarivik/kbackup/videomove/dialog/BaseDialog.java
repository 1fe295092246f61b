/*
 * Base for dialogs that build a PhotosTrimShowDialog in their constructors; show and dismiss do
 * nothing while dialog is null, and show skips display when the context is a finishing Activity.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.app.Activity;
import android.content.Context;

public abstract class BaseDialog {
	protected Context context;
	protected PhotosTrimShowDialog dialog;

	public BaseDialog(Context context) {
		this.context = context;
	}

	public final void show() {
		if (dialog != null) {
			if (context instanceof Activity) {
				final Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					dialog.show();
				}
			} else {
				dialog.show();
			}
		}
	}

	public final void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public final Context getContext() {
		return context;
	}
}
