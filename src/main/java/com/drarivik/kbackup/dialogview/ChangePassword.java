/*
 * Builds the change-password dialog with old, new and retype fields and validates them when OK is
 * pressed. createDialog must run first, because it sets the context, manager, request code and
 * input fields that onClick reads. Checks run in a fixed order: old, new and retype format, then
 * new against retype. The first failure highlights its field or fields, shows a toast and stops.
 * On success the three strings go to the host BaseActivity through onDialogResult, while pressing
 * back reports onDialogConfirm with a null bundle.
 */
package com.drarivik.kbackup.dialogview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.BaseActivity;
import com.drarivik.kbackup.fragment.FragmentDialogMgr;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;
import com.drarivik.kbackup.utils.ToastUtils;

// 修改密码弹框
public class ChangePassword implements View.OnClickListener {

	Context context;
	Dialog dialog;
	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText retypePasswordInput;

	int requestCode;
	FragmentDialogMgr dialogMgr;

	public Dialog createDialog(int requestCode, FragmentDialogMgr dialogMgr,
			Bundle data) {

		this.dialogMgr = dialogMgr;
		this.requestCode = requestCode;
		// The manager's activity is the context for inflation and toasts, and it is cast to
		// BaseActivity in the key listener.
		context = this.dialogMgr.getActivity();
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.user_profile_dialog_change_password,
				null);
		oldPasswordInput = (EditText) view.findViewById(R.id.et_old_password);
		newPasswordInput = (EditText) view.findViewById(R.id.et_new_password);
		retypePasswordInput = (EditText) view
				.findViewById(R.id.et_new_password_retype);
		oldPasswordInput.setTypeface(Typeface.SANS_SERIF);
		newPasswordInput.setTypeface(Typeface.SANS_SERIF);
		retypePasswordInput.setTypeface(Typeface.SANS_SERIF);
		view.findViewById(R.id.btn_change_password_ok).setOnClickListener(this);

		dialog = new AliDialogBuilder(context)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Only the key-down of back notifies the host, so one press gives one
						// callback. Returning false lets the dialog go on to handle the key.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							((BaseActivity) context).onDialogConfirm(ChangePassword.this.requestCode, null);
						}
						return false;
					}
				}).setView(view).create();

		// Lets a touch outside the dialog cancel it, separately from the back-key path above.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_change_password_ok:

			Bundle bundle = null;

			String oldPassword = oldPasswordInput.getText().toString();
			String newPassword = newPasswordInput.getText().toString();
			String retypePassword = retypePasswordInput.getText().toString();

			// All three backgrounds are reset before validation, so highlights from a previous
			// attempt don't linger.
			ViewBackgroundUtils.setBackground(oldPasswordInput, R.drawable.user_register_edit_text_bg);
			ViewBackgroundUtils.setBackground(newPasswordInput, R.drawable.user_register_edit_text_bg);
			ViewBackgroundUtils.setBackground(retypePasswordInput, R.drawable.user_register_edit_text_bg);
			
			if (!IntentHelper.isValidPassword(oldPassword)) {
				ViewBackgroundUtils.setBackground(oldPasswordInput, R.drawable.user_register_edit_text_bg_error);
				ToastUtils.showShortResource(context, R.string.user_error_password_format_incorrect);
				return;
			}

			if (!IntentHelper.isValidPassword(newPassword)) {
				ViewBackgroundUtils.setBackground(newPasswordInput, R.drawable.user_register_edit_text_bg_error);
				ToastUtils.showShortResource(context, R.string.user_error_password_format_incorrect);
				return;
			}

			if (!IntentHelper.isValidPassword(retypePassword)) {
				ViewBackgroundUtils.setBackground(retypePasswordInput, R.drawable.user_register_edit_text_bg_error);
				ToastUtils.showShortResource(context, R.string.user_error_password_format_incorrect);
				return;
			}

			// The mismatch is checked only when both strings are non-empty. For example, "abc123"
			// and "abc124" highlight both new-password fields and show the differs message.
			if (!TextUtils.isEmpty(newPassword)
					&& !TextUtils.isEmpty(retypePassword)
					&& !TextUtils.equals(newPassword, retypePassword)) {
				ViewBackgroundUtils.setBackground(newPasswordInput, R.drawable.user_register_edit_text_bg_error);
				ViewBackgroundUtils.setBackground(retypePasswordInput, R.drawable.user_register_edit_text_bg_error);
				ToastUtils.showShortResource(context, R.string.user_error_new_password_differs);
				return;
			}

			// The bundle holds the old, new and retyped passwords under three separate extra keys.
			bundle = new Bundle();
			bundle.putString("extra_user_old_password", oldPassword);
			bundle.putString("extra_user_new_password", newPassword);
			bundle.putString("extra_user_new_password_retype", retypePassword);

			((BaseActivity) dialogMgr.getActivity()).onDialogResult(requestCode,
					R.id.btn_change_password_ok, bundle);
			break;
		}
	}
}
