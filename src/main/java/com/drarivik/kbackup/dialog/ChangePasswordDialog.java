/*
 * Builds the change-password dialog for a BackupPromptDialogFragment and reports to the host
 * BaseActivity under request code 1021. createDialog must run before any click, since it stores
 * the fragment, context and the three password fields that onClick reads. Back sends
 * onDialogConfirm with no data; the OK button checks old, new and retyped passwords in turn with
 * IntentHelper.isValidPassword and then requires the two new ones to match before handing all
 * three to onDialogResult.
 */
package com.drarivik.kbackup.dialog;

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
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;

public final class ChangePasswordDialog implements View.OnClickListener
{
	
	Context context;
	
	BackupPromptDialogFragment fragment;
	/**
	 * 对话框请求码
	 */
	int requestCode;
	/**
	 * 旧密码
	 */
	EditText oldPasswordEdit;
	
	/**
	 * 新密码
	 */
	EditText newPasswordEdit;
	
	/**
	 * 确认密码
	 */
	EditText retypeEdit;
	
	Dialog dialog;
	
	
	public final Dialog createDialog(BackupPromptDialogFragment fragment)
	{
		this.fragment = fragment;
		requestCode = 1021;
		context = this.fragment.getActivity();
		
		// The layout is inflated with no parent; the builder's setView attaches it to the dialog.
		View layoutView = LayoutInflater.from(context).inflate(R.layout.user_profile_dialog_change_password, null);
		
		oldPasswordEdit = (EditText) layoutView.findViewById(R.id.et_old_password);
		newPasswordEdit = (EditText) layoutView.findViewById(R.id.et_new_password);
		retypeEdit = (EditText) layoutView.findViewById(R.id.et_new_password_retype);
		
		oldPasswordEdit.setTypeface(Typeface.SANS_SERIF);
		newPasswordEdit.setTypeface(Typeface.SANS_SERIF);
		retypeEdit.setTypeface(Typeface.SANS_SERIF);
		
		layoutView.findViewById(R.id.btn_change_password_ok).setOnClickListener(this);
		
		dialog = new AliDialogBuilder(context).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					BaseActivity ba = (BaseActivity) context;
					ba.onDialogConfirm(requestCode, null);
				}
				// Returning false lets the dialog run its own back handling after the host is
				// notified.
				return false;
			}
		}).setView(layoutView).create();
		
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	@Override
	public final void onClick(View v)
	{
		
		switch (v.getId())
		{
			
			case R.id.btn_change_password_ok:
				// Checks run in field order and stop at the first failure, so at most one format
				// error is shown per click and an invalid old password hides problems in the other
				// two.
				String oldPassword = oldPasswordEdit.getText().toString();
				String newPassword = newPasswordEdit.getText().toString();
				String newPasswordRetype = retypeEdit.getText().toString();
				
				// Clear any red error background left from a previous attempt before checking
				// again.
				ViewBackgroundUtils.setBackground(oldPasswordEdit, R.drawable.user_register_edit_text_bg);
				ViewBackgroundUtils.setBackground(newPasswordEdit, R.drawable.user_register_edit_text_bg);
				ViewBackgroundUtils.setBackground(retypeEdit, R.drawable.user_register_edit_text_bg);
				
				// 验证旧密码
				if (!IntentHelper.isValidPassword(oldPassword))
				{
					ViewBackgroundUtils.setBackground(oldPasswordEdit, R.drawable.user_register_edit_text_bg_error);
					ToastUtils.showShortResource(context, R.string.user_error_password_format_incorrect);
					return;
				}
				
				// 验证新密码
				if (!IntentHelper.isValidPassword(newPassword))
				{
					ViewBackgroundUtils.setBackground(newPasswordEdit, R.drawable.user_register_edit_text_bg_error);
					ToastUtils.showShortResource(context, R.string.user_error_password_format_incorrect);
					return;
				}
				
				// 确认验证密码
				if (!IntentHelper.isValidPassword(newPasswordRetype))
				{
					ViewBackgroundUtils.setBackground(retypeEdit, R.drawable.user_register_edit_text_bg_error);
					ToastUtils.showShortResource(context, R.string.user_error_password_format_incorrect);
					return;
				}
				
				// 新密码确认密码条是否相等
				if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(newPasswordRetype)
						&& !TextUtils.equals(newPassword, newPasswordRetype))
				{
					// Both new-password fields turn red on a mismatch because it cannot be told
					// which one holds the typo.
					ViewBackgroundUtils.setBackground(newPasswordEdit, R.drawable.user_register_edit_text_bg_error);
					ViewBackgroundUtils.setBackground(retypeEdit, R.drawable.user_register_edit_text_bg_error);
					ToastUtils.showShortResource(context, R.string.user_error_new_password_differs);
					return;
				}
				
				// The retyped password is sent too even though it equals the new one at this
				// point.
				Bundle bundle = new Bundle();
				bundle.putString("extra_user_old_password", oldPassword);
				bundle.putString("extra_user_new_password", newPassword);
				bundle.putString("extra_user_new_password_retype", newPasswordRetype);
				// The result goes to the fragment's current activity, not the stored context;
				// onClick does not dismiss the dialog itself.
				BaseActivity activity = (BaseActivity) fragment.getActivity();
				activity.onDialogResult(requestCode, R.id.btn_change_password_ok, bundle);
				
				break;
		}
	}
}
