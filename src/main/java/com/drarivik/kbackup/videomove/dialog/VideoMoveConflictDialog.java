/*
 * Asks whether to go on moving videos when conflicts are found. The wording is chosen by isBackup,
 * and the second line includes conflictCount. The view is built in the constructor and shown in a
 * centered PhotosTrimShowDialog that outside touches cannot cancel. The move button reports to the
 * listener and dismisses; any other click only dismisses.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public class VideoMoveConflictDialog extends BaseDialog implements
		View.OnClickListener {
	
	/**
	 * Called only for the move button, with the wrapped dialog and a which-value of 0.
	 */
	private DialogInterface.OnClickListener listener;
	private boolean isBackup;
	private int conflictCount;
	
	public VideoMoveConflictDialog(Context context
			, boolean isBackup
			, int conflictCount
			, DialogInterface.OnClickListener listener) {
		super(context);
		
		this.isBackup = isBackup;
		this.conflictCount = conflictCount;
		this.listener = listener;
				
		initView();
	}

	private void initView() {
		Context context = getContext();
		View v = LayoutInflater.from(context).inflate(
				R.layout.photostrim_tag_dialog_video_move_conflict,
				null);
		if (v == null) {
			return;
		}

		TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
		TextView tvSecondContent = (TextView) v.findViewById(R.id.tv_second_content);
		tvContent.setText(getMessage(context));
		tvSecondContent.setText(getSecondMessage(context));

		v.findViewById(R.id.cancel).setOnClickListener(this);
		v.findViewById(R.id.move).setOnClickListener(this);
		dialog = new PhotosTrimShowDialog(context, R.style.dialog, v, true);
		dialog.setWindowPosition(Gravity.CENTER, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	private String getMessage(Context context) {
		return context.getString(
				isBackup ?
				R.string.photostrim_tag_video_conflict_dialog_msg_backup
				: R.string.photostrim_tag_video_conflict_dialog_msg_restore);
	}
	
	private String getSecondMessage(Context context) {
		// The same count is formatted into either the backup or the restore string.
		return isBackup ? 
				context.getString(
						R.string.photostrim_tag_video_conflict_dialog_second_msg_backup
						, conflictCount)
				: context.getString(
						R.string.photostrim_tag_video_conflict_dialog_second_msg_restore
						, conflictCount);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.move:
			// The listener runs before dismiss, with the wrapped PhotosTrimShowDialog as the
			// dialog argument.
			listener.onClick(dialog, 0);
			dismiss();
			break;
		default:
			dismiss();
		}

	}

}
