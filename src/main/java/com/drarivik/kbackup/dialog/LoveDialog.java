/*
 * Builds a rating-prompt dialog with an animated star image and a message quoting a formatted
 * size, and reports to the host as a FragmentCallback under request code 1033. Each way out,
 * not-now, rate or back, first records a distinct button code (2, 1, 3) in PraiseRemindReport and
 * sends the report. The two buttons also notify the host, dismiss the fragment and stop the star
 * animation that createDialog started.
 */
package com.drarivik.kbackup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.PraiseRemindReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.utils.SizeFormatter;

public final class LoveDialog implements DialogInterface.OnKeyListener, View.OnClickListener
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
		requestCode = 1033;
		this.fragment = fragment;
		context = this.fragment.getActivity();
		long totalSize = 0;
		boolean isFromSlimPic = false;
		if (args != null)
		{
			// Missing keys give 0 bytes and the backup wording; isFromSlimPic picks the
			// freed-space message instead.
			totalSize = args.getLong("totalSize");
			isFromSlimPic = args.getBoolean("isFromSlimPic", false);
			
		}
		// The pattern keeps one decimal place, with at least one digit before the point.
		String sizeFormat = SizeFormatter.formatSizeWithPattern(totalSize, "#0.0");
		view = LayoutInflater.from(context).inflate(R.layout.love_cmbackup_view, null);
		
		view.findViewById(R.id.btn_not_now).setOnClickListener(this);
		view.findViewById(R.id.btn_rate_five_star).setOnClickListener(this);
		
		if (null != view)
		{
			ImageView imageView = (ImageView) view.findViewById(R.id.img_stars);
			
			AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
			// The star animation starts at creation and is stopped only by the two button
			// handlers.
			drawable.start();
		}
		
		TextView textView = (TextView) view.findViewById(R.id.dialog_content);
		
		textView
				.setText(isFromSlimPic ? context.getString(R.string.love_cmbackup_free_content, sizeFormat) : context
						.getString(R.string.love_cmbackup_backup_content, sizeFormat));
		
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
		
			case R.id.btn_not_now: // 残忍拒绝
				PraiseRemindReport.getInstance().setButtonClick(2);
				PraiseRemindReport.getInstance().report();
				((FragmentCallback) context).onDialogCancel(requestCode, null);
				fragment.dismissAllowingStateLoss();
				stopAnimation();
				break;
			
			case R.id.btn_rate_five_star: // 去打分
				PraiseRemindReport.getInstance().setButtonClick(1);
				PraiseRemindReport.getInstance().report();
				((FragmentCallback) context).onDialogConfirm(requestCode, null);
				fragment.dismissAllowingStateLoss();
				stopAnimation();
				break;
			
			default:
				break;
		}
	}
	
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			PraiseRemindReport.getInstance().setButtonClick(3);
			PraiseRemindReport.getInstance().report();
		}
		// Back is reported but not consumed; this path neither notifies the host nor calls
		// stopAnimation.
		return false;
	}
	
	
	private void stopAnimation()
	{
		if (null != view)
		{
			// The ImageView is looked up again rather than kept in a field; the cast requires its
			// drawable to be an AnimationDrawable.
			ImageView imageView = (ImageView) view.findViewById(R.id.img_stars);
			
			AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
			drawable.stop();
		}
	}
	
}
