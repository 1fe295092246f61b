/*
 * Builds the photo-slimming prompt. createDialog formats the bundle's totalSize with SlimTopView
 * and highlights it in the subtitle. The go button sends onDialogResult, with its own id and a
 * null bundle, to the host FragmentCallback before dismissing, and the close button only
 * dismisses.
 */
package com.drarivik.kbackup.dialogview;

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
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.fragment.FragmentDialogMgr;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.widget.SlimTopView;
import com.drarivik.kbackup.utils.SpanUtils;

public class PicSlimView implements DialogInterface.OnKeyListener, View.OnClickListener {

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
		if(data != null) {
			// A null bundle or a missing key leaves the size at 0.
			totalSize			= data.getLong("totalSize");
		}
		String str				= SlimTopView.buildSlimSizeFormat(totalSize);
		
		view					= LayoutInflater.from(context).inflate(R.layout.pic_slim_view, null);
		View btnOk 				= view.findViewById(R.id.bottom_btn_to_pic_slim);
		btnOk.setOnClickListener(this);
		View btnClose 			= view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		
		TextView dialogSubTitle1 = (TextView)view.findViewById(R.id.tv_subttitle1);
		// The highlight colour comes from R.color.peddle_cloud_blue through the application
		// context.
		int colorGreen	= KBackupApplication.mContext.getResources().getColor(R.color.peddle_cloud_blue);
        // The formatted size is both the format argument of the info string and the text passed
        // for highlighting, with 16 and false as the remaining options.
        dialogSubTitle1.setText(SpanUtils.highlightText(
        		KBackupApplication.mContext.getString(R.string.pic_slim_view_info1, str), 
        		str, 16, colorGreen, false));

		dialog = new AliDialogBuilder(context).setViewNoPadding(view).setShowsDividers().setCancelable(true).setOnKeyListener(this).create();

		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:	// 关闭弹窗
			// Closing sends no callback to the host.
			dialogMgr.dismissAllowingStateLoss();
			break;
		case R.id.bottom_btn_to_pic_slim:	// 进入省空间页面
			((FragmentCallback) (context)).onDialogResult(requestCode, R.id.bottom_btn_to_pic_slim, null);
			dialogMgr.dismissAllowingStateLoss();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back does nothing here; returning false lets the cancelable dialog close without
		// notifying the host.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回的时候, 暂时不需要做什么
		}
		return false;
	}
}
