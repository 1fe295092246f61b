/*
 * Tells the user how much cloud space is left, with the formatted size highlighted in the message.
 * The view is built in the constructor and wrapped in a centered PhotosTrimShowDialog. The
 * add-space button opens ExpandSpaceWebActivity and dismisses; every other click only dismisses.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.ExpandSpaceWebActivity;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.SpanUtils;
import com.drarivik.kbackup.videomove.FileSizeFormatter;

/** 云空间不足弹窗 */
public class VideoMoveCloudSpaceLackDialog extends BaseDialog implements
		View.OnClickListener {
	public VideoMoveCloudSpaceLackDialog(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		Context context = getContext();
		View v = LayoutInflater.from(context).inflate(
				R.layout.photostrim_tag_dialog_video_move_cloud_space_lack,
				null);
		// If inflation yields null, dialog is never assigned here.
		if (v == null) {
			return;
		}
		TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
		tvContent.setText(getContentText(context));

		v.findViewById(R.id.add_space).setOnClickListener(this);
		v.findViewById(R.id.back_to_select).setOnClickListener(this);
		dialog = new PhotosTrimShowDialog(context, R.style.dialog, v, true);
		dialog.setWindowPosition(Gravity.CENTER, 0, 0);
		// Overrides the true passed to the constructor, so outside touches do not cancel.
		dialog.setCanceledOnTouchOutside(false);

	}

	private CharSequence getContentText(Context context) {
		String cloudSpaceLeft = FileSizeFormatter.formatSize(UserInfo.getInstance(context).getSpaceLeftSize());
		// The formatted size is passed again as the text to highlight, so it must appear verbatim
		// in the formatted message.
		return SpanUtils.highlightText(context.getString(R.string.photostrim_tag_dialog_video_move_cloud_space_lack_dialog_content, cloudSpaceLeft),
				cloudSpaceLeft, Color.WHITE,context.getResources().getColor(
						R.color.video_alert_dialog_left_cloud_space_size), false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_space:
			// 拓展空间
			Context context = getContext();
			Intent intent = new Intent();
			// Extras carry byte 4 and the click time in milliseconds.
			intent.putExtra("extra_intent", (byte) 4);
			intent.putExtra("extra_intent_click_et", System.currentTimeMillis());
			intent.setClass(context, ExpandSpaceWebActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		// Any other click, including back_to_select, only dismisses.
		default:
			dismiss();
		}
	}
}
