/*
 * Shows a centered conflict dialog whose two messages are chosen by isBackup, with count inserted
 * into the second. Pressing move calls the supplied listener with this dialog and which value 0;
 * both cancel and move then dismiss it.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public final class FileConflictDialog extends BaseDialog implements
		View.OnClickListener {
	/**
	 * Must be non-null by the time move is pressed, since onClick calls it without a check.
	 */
	private DialogInterface.OnClickListener listener;
	private boolean isBackup;
	private int count;

	public FileConflictDialog(Context context, boolean isBackup, int count,
			DialogInterface.OnClickListener listener) {
		super(context);
		this.isBackup = isBackup;
		this.count = count;
		this.listener = listener;
		final Context ctx = getContext();
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.photostrim_tag_dialog_video_move_conflict,
				null);
		if (view != null) {
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			TextView tvSecondContent = (TextView) view
					.findViewById(R.id.tv_second_content);
			// isBackup picks the backup or the restore string for each of the two text views.
			tvContent.setText(ctx
					.getString(isBackup? R.string.photostrim_tag_video_conflict_dialog_msg_backup:R.string.photostrim_tag_video_conflict_dialog_msg_restore));
			tvSecondContent.setText(isBackup? ctx
					.getString(R.string.photostrim_tag_video_conflict_dialog_second_msg_backup,
							count):ctx
					.getString(R.string.photostrim_tag_video_conflict_dialog_second_msg_restore,
							count));
			view.findViewById(R.id.cancel).setOnClickListener(this);
			view.findViewById(R.id.move).setOnClickListener(this);
			dialog = new PhotosTrimShowDialog(ctx, R.style.dialog, view, true);
			dialog.setWindowPosition(Gravity.CENTER, 0, 0);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.move:
			// Called before dismiss, so the listener runs while the dialog is still open.
			listener.onClick(dialog, 0);
			break;
		default:
			break;
		}
		dismiss();
	}
}
