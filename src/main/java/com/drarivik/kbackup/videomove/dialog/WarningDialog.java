/*
 * Shows a centered warning dialog whose OK button calls an optional ConfirmCallback; onClick does
 * not dismiss the dialog, and outside touches do not cancel it.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.drarivik.kbackup.R;

public final class WarningDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Null until setCallback is called; while null, OK does nothing.
	 */
	private ConfirmCallback callback;

	public WarningDialog(Context context) {
		super(context);
		final Context ctx = getContext();
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.photostrim_tag_dialog_video_move_warning, null);
		if (view != null) {
			view.findViewById(R.id.btn_ok).setOnClickListener(this);
			dialog = new PhotosTrimShowDialog(ctx, R.style.dialog, view, true);
			dialog.setWindowPosition(Gravity.CENTER, 0, 0);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (callback != null) {
				callback.onConfirm();
			}
			break;
		default:
			break;
		}
	}

	public final void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}

	/**
	 * Forwards straight to dialog, so it needs the constructor to have built it.
	 */
	public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}
}
