/*
 * Reuses one application-wide Toast, so each new message replaces the shown text instead of
 * stacking toasts. getToast creates it lazily and saves its default placement in toastPosition.
 * The short and long methods restore that placement before showing, and showCenteredMessage moves
 * the same toast to the center, which is why that restore step is needed.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;

/**
 * toast 显示工具类
 */
public final class ToastUtils {
	private static Toast toast = null;
	private static ToastPosition toastPosition;

	/**
	 * Synchronized so concurrent first calls create only one toast, with toastPosition assigned
	 * alongside it.
	 */
	private synchronized static Toast getToast() {
		if (toast == null) {
			toast = Toast.makeText(KBackupApplication.getInstance(), "",
					Toast.LENGTH_SHORT);
			// The snapshot is taken before any setGravity call, so it holds the toast's original
			// placement.
			toastPosition = new ToastPosition(toast);
		}
		return toast;
	}

	public static void showShortMessage(final String msg) {
		final Toast toast = getToast();
		// Undoes any centered placement left on the shared toast by showCenteredMessage.
		toast.setGravity(toastPosition.gravity, toastPosition.xOffset,
				toastPosition.yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(msg);
		toast.show();
	}

	public static void showLongResource(final Context context, final int resId) {
		final String text = context.getString(resId);
		final Toast toast = getToast();
		toast.setGravity(toastPosition.gravity, toastPosition.xOffset,
				toastPosition.yOffset);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(text);
		toast.show();
	}

	public static void showShortResource(final Context context, final int resId) {
		showShortMessage(context.getString(resId));
	}

	public static void showCenteredResource(final Context context,
			final int resId) {
		showCenteredMessage(context, context.getString(resId));
	}

	public static void showCenteredMessage(final Context context,
			final CharSequence text) {
		final Toast toast = getToast();
		// The x offset is 0, and the y offset is read from R.dimen.main_toast_offset_y already
		// converted to pixels.
		toast.setGravity(Gravity.CENTER, 0,
				context.getResources().getDimensionPixelSize(
						R.dimen.main_toast_offset_y));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}
}
