/*
 * Dialog subclass that shows a supplied view at screen width minus a margin, appears only over a
 * running Activity, and swallows exceptions thrown by show and dismiss.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarivik.kbackup.R;

public final class WrapperDialog extends Dialog {
	/**
	 * Captured once from getWindow in the constructor and reused by onCreate and centerWindow.
	 */
	private Window window = null;
	private View contentView = null;
	private boolean cancelOnTouchOutside = true;
	private Context context = null;

	public WrapperDialog(Context context, View view) {
		super(context, R.style.dialog);
		contentView = view;
		window = getWindow();
		this.context = context;
		this.cancelOnTouchOutside = true;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The margin is 10dp rounded to pixels on each side: at density 2.0 on a 1080px
			// screen, 20.5 truncates to 20, giving 1080 - 40 = 1040.
			int width = dm.widthPixels - (int) (dm.density * 10 + 0.5f) * 2;
			if (window != null) {
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = width;
				window.setAttributes(lp);
			}
		} catch (Exception e) {
		}
		if (!cancelOnTouchOutside) {
			setCanceledOnTouchOutside(false);
		}
	}

	public final void centerWindow() {
		final WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	@Override
	public final void show() {
		// Only shown on top of an activity that is still running
		boolean isActivityRunning = false;
		// A non-Activity context or a finishing Activity leaves the dialog hidden without any
		// error.
		if (context != null && context instanceof Activity) {
			final Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				isActivityRunning = true;
			}
		}
		if (isActivityRunning) {
			try {
				super.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}
}
