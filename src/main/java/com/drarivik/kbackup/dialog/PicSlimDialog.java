/*
 * Builds a promotion dialog for picture slimming that states a size with the size text
 * highlighted, and reports to the host as a FragmentCallback under request code 1042. The action
 * button sends onDialogResult with its own view id and then, like the close button, dismisses the
 * fragment.
 */
package com.drarivik.kbackup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.widget.SlimTopView;
import com.drarivik.kbackup.utils.SpanUtils;

public final class PicSlimDialog implements DialogInterface.OnKeyListener, View.OnClickListener
{
	
	Context context = null;
	
	View view = null;
	
	Dialog dialog = null;
	
	BackupPromptDialogFragment fragment = null;
	
	/**
	 * 对话框请求码
	 */
	int requestCode = 0;
	
	
	public final Dialog createDialog(BackupPromptDialogFragment fragment, Bundle args)
	{
		requestCode = 1042;
		this.fragment = fragment;
		context = this.fragment.getActivity();
		long totalSize = 0;
		if (args != null)
		{
			// An absent bundle or key leaves the size at 0.
			totalSize = args.getLong("totalSize");
		}
		String sizeFormat = SlimTopView.buildSlimSizeFormat(totalSize);
		view = LayoutInflater.from(context).inflate(R.layout.pic_slim_view, null);
		
		view.findViewById(R.id.bottom_btn_to_pic_slim).setOnClickListener(this);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		
		TextView tvSubTitle1 = (TextView) view.findViewById(R.id.tv_subttitle1);
		// Resources come from the application context rather than the dialog's activity.
		int blueColor = KBackupApplication.mContext.getResources().getColor(R.color.peddle_cloud_blue);
		String info =
				KBackupApplication.mContext.getString(R.string.pic_slim_view_info1,
					sizeFormat);
		// highlightText marks the sizeFormat part of info, passing 16 and the blue color.
		tvSubTitle1.setText(SpanUtils.highlightText(info, sizeFormat, 16, blueColor, false));
		
		dialog =
				new AliDialogBuilder(context).setViewNoPadding(view).setShowsDividers().setOnKeyListener(this)
						.create();
		
		return dialog;
	}
	
	
	@Override
	public final void onClick(View v)
	{
		
		switch (v.getId())
		{
		
			case R.id.bottom_btn_to_pic_slim: // 去图片瘦身，随后同样关闭对话框
				((FragmentCallback) context).onDialogResult(requestCode, R.id.bottom_btn_to_pic_slim, null);
			case R.id.btn_close: // 取消
				fragment.dismissAllowingStateLoss();
				break;
			
			default:
				break;
		}
	}
	
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// The back key is neither consumed nor reported, so the host gets no callback for it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			// do nothing
		}
		return false;
	}
	
}
