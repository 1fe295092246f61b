/*
 * Builds the rating prompt dialog and reports what the user picks. createDialog reads totalSize
 * and isFromSlimPic from the bundle, formats the size into one of two content strings and starts
 * the star frame animation. Each button records a click code in PraiseRemindReport and sends it,
 * tells the host FragmentCallback to cancel or confirm, dismisses the dialog and stops the stars.
 * The back key only records and reports code 3.
 */
package com.drarivik.kbackup.dialogview;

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
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.fragment.FragmentDialogMgr;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.videomove.FileSizeFormatter;

public class LoveCmBackupView implements DialogInterface.OnKeyListener, View.OnClickListener {

	Context context = null;
	View view = null;
	Dialog dialog = null;
	FragmentDialogMgr dialogMgr = null;
	int requestCode = 0;

	public Dialog createDialog(int requestCode, FragmentDialogMgr dialogMgr,
			Bundle data) {

		this.requestCode 		= requestCode;
		this.dialogMgr 			= dialogMgr;
		this.context			= this.dialogMgr.getActivity();
		
		long totalSize 			= 0;
		boolean isFromSlimPic	= false;
		if(data != null) {
			// A missing totalSize reads as 0 and a missing isFromSlimPic as false, so a null
			// bundle shows a zero size in the backup text.
			totalSize			= data.getLong("totalSize");
			isFromSlimPic		= data.getBoolean("isFromSlimPic", false);
		}
		String str				= FileSizeFormatter.formatSize(totalSize);
		
		view					= LayoutInflater.from(context).inflate(R.layout.love_cmbackup_view, null);
		View btnCancel 			= view.findViewById(R.id.btn_not_now);
		btnCancel.setOnClickListener(this);
		View btnOk 			= view.findViewById(R.id.btn_rate_five_star);
		btnOk.setOnClickListener(this);

		// This must follow inflation, because the start and stop helpers look up the star image in
		// view and do nothing while it is null.
		startStarAnimation();
		
		TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
		dialogContent.setText(context.getString(isFromSlimPic ? R.string.love_cmbackup_free_content : R.string.love_cmbackup_backup_content, str));

		dialog = new AliDialogBuilder(context).setViewNoPadding(view).setShowsDividers().setCancelable(true).setOnKeyListener(this).create();

		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_not_now:	// 暂不评价
			// Not now records code 2; the rate button below records 1 and the back key records 3.
			PraiseRemindReport.getInstance().setButtonClick(2);
			PraiseRemindReport.getInstance().report();
			((FragmentCallback) (context)).onDialogCancel(requestCode, null);
			// dismissAllowingStateLoss avoids the exception that a normal dismiss throws after the
			// activity's state has been saved.
			dialogMgr.dismissAllowingStateLoss();
			stopStarAnimation();
			break;
		case R.id.btn_rate_five_star:	//应用市场评价
			PraiseRemindReport.getInstance().setButtonClick(1);
			PraiseRemindReport.getInstance().report();
			((FragmentCallback) (context)).onDialogConfirm(requestCode, null);
			dialogMgr.dismissAllowingStateLoss();
			stopStarAnimation();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			PraiseRemindReport.getInstance().setButtonClick(3);
			PraiseRemindReport.getInstance().report();
		}
		// Returning false lets the cancelable dialog dismiss itself on back; no host callback is
		// sent on that path.
		return false;
	}
	
	private void startStarAnimation() {
		if(null != view) {
			ImageView iv = (ImageView) view.findViewById(R.id.img_stars);
			((AnimationDrawable) iv.getDrawable()).start();
		}
	}

	private void stopStarAnimation() {
		if(null != view) {
			ImageView iv = (ImageView) view.findViewById(R.id.img_stars);
			((AnimationDrawable) iv.getDrawable()).stop();
		}
	}
}
