/*
 * Builds a centered dialog, not cancelable by outside touches, that tells the user cloud space is
 * short and highlights the formatted remaining space in its message. Clicking add_space opens
 * ExpandSpaceWebActivity, and both buttons then dismiss the dialog.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.ExpandSpaceWebActivity;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.SpanUtils;
import com.drarivik.kbackup.videomove.FileSizeFormatter;

public final class CloudSpaceLackDialog extends BaseDialog implements
		View.OnClickListener {

	public CloudSpaceLackDialog(Context context) {
		super(context);
		final Context ctx = getContext();
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.photostrim_tag_dialog_video_move_cloud_space_lack,
				null);
		// If inflation yields null, dialog stays null, so the inherited show and dismiss do
		// nothing.
		if (view != null) {
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			// The same formatted string is both inserted into the message and passed to
			// highlightText as the text to color, so the two must match.
			final String fileSizeStr = FileSizeFormatter
					.formatSize(UserInfo.getInstance(ctx).getSpaceLeftSize());
			final String contentTip = ctx
					.getString(
							R.string.photostrim_tag_dialog_video_move_cloud_space_lack_dialog_content,
							fileSizeStr);
			final CharSequence spannableString = SpanUtils.highlightText(contentTip,
					fileSizeStr, -1, ctx.getResources().getColor(
							R.color.video_alert_dialog_left_cloud_space_size),
					false);
			tvContent.setText(spannableString);
			view.findViewById(R.id.add_space).setOnClickListener(this);
			// back_to_select falls to the default case in onClick and only dismisses.
			view.findViewById(R.id.back_to_select).setOnClickListener(this);
			dialog = new PhotosTrimShowDialog(ctx, R.style.dialog, view, true);
			dialog.setWindowPosition(Gravity.CENTER, 0, 0);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_space:
			final Context context = getContext();
			final Intent intent = new Intent();
			intent.putExtra("extra_intent", (byte) 4);
			intent.putExtra("extra_intent_click_et", System.currentTimeMillis());
			intent.setClass(context, ExpandSpaceWebActivity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
		// Runs after every click, so the dialog also closes after add_space has started the
		// activity.
		dismiss();
	}
}
