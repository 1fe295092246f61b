package com.drarivik.kbackup.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.R;

/**
 * A small modal box over a screen: a spinner with a message while work runs (STATE_LOADING), or
 * the message alone when the work failed (STATE_FAILED). One box per screen, shown again with a
 * new state and message as the work goes on.
 */
public class LoadingDialog {

	public static final int STATE_LOADING = 1;
	public static final int STATE_FAILED = 4;

	private final Context mContext;
	private Dialog mDialog;
	private ProgressBar mProgressBar;
	private TextView mMessageView;

	public LoadingDialog(Context context) {
		this.mContext = context;
	}

	public void show(int state, int messageId) {
		show(state, messageId == 0 ? "" : mContext.getText(messageId));
	}

	public void show(int state, CharSequence message) {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.AliDialog);
			mDialog.setContentView(R.layout.my_progress_dialog);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mProgressBar = (ProgressBar) mDialog.findViewById(R.id.progress);
			mMessageView = (TextView) mDialog.findViewById(R.id.message);
		}
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mMessageView.setText(message);
		mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		if (!mDialog.isShowing()) {
			try {
				mDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back closes the box while it shows and is then used up; otherwise the screen handles it.
	 */
	public boolean handleBackPressed() {
		if (isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
}
