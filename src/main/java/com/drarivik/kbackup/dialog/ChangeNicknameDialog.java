/*
 * Builds the change-nickname dialog for a BackupPromptDialogFragment and reports its outcome to
 * the hosting BaseActivity under request code 1020. createDialog must run first: it stores the
 * fragment, context and input field that onClick later reads. The field is prefilled from the
 * current nickname, the back key reports onDialogConfirm, and the OK button validates the entry
 * before sending it through onDialogResult.
 */
package com.drarivik.kbackup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.BaseActivity;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;

public final class ChangeNicknameDialog implements View.OnClickListener
{
	
	Context context;
	
	BackupPromptDialogFragment fragment;
	/**
	 * 对话框请求码
	 */
	int requestCode;
	/**
	 * 新昵称输入框
	 */
	EditText nicknameEdit;
	
	Dialog dialog;
	
	
	public final Dialog createDialog(BackupPromptDialogFragment fragment, Bundle args)
	{
		this.fragment = fragment;
		requestCode = 1020;
		// The host activity serves as context and is later cast to BaseActivity, so the fragment
		// must be attached to one.
		context = this.fragment.getActivity();
		View layoutView = LayoutInflater.from(this.context).inflate(R.layout.user_profile_dialog_change_nickname, null);
		
		layoutView.findViewById(R.id.btn_change_nickname_ok).setOnClickListener(this);
		
		// 设置新昵称输入框
		nicknameEdit = (EditText) layoutView.findViewById(R.id.et_new_nickname);
		if (args != null)
		{
			final String currentNickname = args.getString("extra_user_current_nickname");
			if (!TextUtils.isEmpty(currentNickname))
			{
				String oldname = "";
				if (TextUtils.isEmpty(currentNickname))
				{
					oldname = "";
				} else if (currentNickname.length() > 30)
				{
					oldname = TextUtils.substring(currentNickname, 0, 30);
				} else
				{
					oldname = currentNickname;
				}
				nicknameEdit.setText(oldname);
				nicknameEdit.setSelection(oldname.length());
			}
		}
		
		Dialog dialog = new AliDialogBuilder(this.context).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					BaseActivity ba = (BaseActivity) context;
					ba.onDialogConfirm(requestCode, null);
				}
				// Returning false leaves the back key unconsumed, so the dialog still handles it
				// normally after the host is told.
				return false;
			}
		}).setView(layoutView).create();
		dialog.setCanceledOnTouchOutside(true);
		
		this.dialog = dialog;
		return this.dialog;
	}
	
	
	@Override
	public final void onClick(View v)
	{
		
		switch (v.getId())
		{
		
			case R.id.btn_change_nickname_ok:
			{
				String newNickname = nicknameEdit.getText().toString();
				boolean isNicknameValid = true; // 设置昵称字段格式是否正确
				// Reset the normal background first so a red error state from an earlier attempt
				// is cleared.
				ViewBackgroundUtils.setBackground(nicknameEdit, R.drawable.user_register_edit_text_bg);
				// Only 1 to 30 characters pass; on failure the field turns red and nothing is
				// reported.
				if (TextUtils.isEmpty(newNickname) || newNickname.length() > 30)
				{
					isNicknameValid = false;
				}
				if (!isNicknameValid)
				{
					ViewBackgroundUtils.setBackground(nicknameEdit, R.drawable.user_register_edit_text_bg_error);
					ToastUtils.showShortResource(context, R.string.user_error_nickname_format_incorrect);
					return;
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("extra_user_new_nickname", newNickname);
				FragmentActivity activity = fragment.getActivity();
				// If the fragment is no longer attached the result is dropped; onClick itself
				// never dismisses the dialog.
				if (activity != null)
				{
					((BaseActivity) activity).onDialogResult(requestCode, R.id.btn_change_nickname_ok, bundle);
				}
				
			}
				break;
		}
	}
}
