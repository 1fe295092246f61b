/*
 * Builds the error dialog for a failed delete, chosen by the errCode in the arguments, and reports
 * button and back-key presses to the hosting activity as a FragmentCallback under request code
 * 1017. createDialog fixes the request code and context, picks title, message and button texts per
 * code, and hands them to buildDialog. Both buttons return the error code in a bundle so the host
 * can tell which failure the user answered.
 */
package com.drarivik.kbackup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;

/**
 * 删除资料出错对话框
 *
 */
public final class DeleteErrorDialog
{
	
	Context context = null;
	
	View view = null;
	
	Dialog dialog = null;
	
	BackupPromptDialogFragment fragment = null;
	
	// 未知错误
	private final static int ERR_UNKNOWN = -1;
	
	/**
	 * 对话框请求码
	 */
	int requestCode = 0;
	
	int errCode = ERR_UNKNOWN;
	
	
	public DeleteErrorDialog()
	{
		super();
	}
	
	
	public final Dialog createDialog(BackupPromptDialogFragment fragment, Bundle args)
	{
		if (args != null)
		{
			// A missing argument bundle or key both fall back to ERR_UNKNOWN.
			this.errCode = args.getInt("errCode", -1);
		} else
		{
			this.errCode = -1;
		}
		
		this.requestCode = 1017;
		this.fragment = fragment;
		context = this.fragment.getActivity();
		
		// 取消 - 确定
		AliDialogBuilder alertDialog = new AliDialogBuilder(context).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			
			@SuppressWarnings("boxing")
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					FragmentCallback fc = (FragmentCallback) context;
					// Back counts as confirm with no bundle, so the host receives no error code in
					// that case; returning false keeps the default back handling.
					fc.onDialogConfirm(requestCode, null);
				}
				return false;
			}
		});
		
		// Codes 0x04, 0x10 and unknown show the same contact-us dialog, while 0x01 and 0x08 offer
		// only an OK button; a code not listed leaves dialog unchanged, which on a new instance
		// means null is returned.
		switch (this.errCode)
		{
		
			case 0x01:
				dialog = buildDialog(alertDialog, R.string.delete_end_stop_alert_title, 0, R.string.btn_ok, 0);
				break;
			
			case 0x02:
				dialog =
						buildDialog(alertDialog, R.string.delete_net_err_alert_title, R.string.delete_net_err_msg,
								R.string.delete_ok_btn_retry, R.string.delete_ok_btn_shutdown);
				break;
			
			case 0x04:
			case ERR_UNKNOWN:
				dialog =
						buildDialog(alertDialog, R.string.delete_err_alert_title, R.string.delete_err_msg,
								R.string.delete_ok_btn_contact_us, R.string.delete_ok_btn_shutdown);
				break;
			
			case 0x08:
				dialog =
						buildDialog(alertDialog, R.string.delete_err_alert_title,
								R.string.backup_results_token_expired, R.string.btn_ok, 0);
				break;
			
			case 0x10:
				dialog =
						buildDialog(alertDialog, R.string.delete_err_alert_title, R.string.delete_err_msg,
								R.string.delete_ok_btn_contact_us, R.string.delete_ok_btn_shutdown);
				break;
			
		}
		
		return dialog;
	}
	
	
	private Dialog buildDialog(AliDialogBuilder builder, int title, int msg, int posid, int negid)
	{
		builder.setTitle(title).setMessage(msg).setInverseBackground();
		// A button id of 0 means that button is left out.
		if (negid != 0)
		{
			builder.setNegativeButton(context.getString(negid), new DialogInterface.OnClickListener()
			{
				
				
				@SuppressWarnings("boxing")
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("errCode", errCode);
					FragmentCallback fc = (FragmentCallback) context;
					// Negative maps to onDialogCancel and positive to onDialogConfirm; errCode is
					// read from the field at click time.
					fc.onDialogCancel(requestCode, bundle);
				}
			});
		}
		
		if (posid != 0)
		{
			builder.setPositiveButton(context.getString(posid), new DialogInterface.OnClickListener()
			{
				
				
				@SuppressWarnings("boxing")
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("errCode", errCode);
					FragmentCallback fc = (FragmentCallback) context;
					fc.onDialogConfirm(requestCode, bundle);
				}
				
			});
		}
		
		dialog = builder.create();
		return dialog;
	}
}
