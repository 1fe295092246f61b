/*
 * Shows a tip dialog over an Activity with a bar scaled to the used-space percent. Close raises a
 * stored cancel count; save resets that count, marks the feature used and opens the video move
 * page through StartActivity. The Dialog, view and listeners are built on the first showTip and
 * reused after that. Shows, button presses and dismissals without a button are reported through
 * SavespaceInfoc with source and percent, and dismissal finishes the activity while
 * finishOnDismiss is true.
 */
package com.drarivik.kbackup.videomove.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.SavespaceInfoc;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.StartActivity;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.ui.util.DisplayUtils;
import com.drarivik.kbackup.utils.ActivityUtils.JumpActivitys;
import com.drarivik.kbackup.videomove.VideoMoveActivity;

public final class VideoMoveTipDialog {
	Activity activity = null;
	Dialog dialog = null;
	boolean finishOnDismiss = true;
	int percent = 0;
	byte source = 0;
	/**
	 * Set by either button before it dismisses and cleared before each show, so the dismiss
	 * listener reports event 4 only when the dialog closes without a button press.
	 */
	boolean tipShown = false;
	private android.view.View.OnClickListener clickListener = null;
	private DialogInterface.OnDismissListener dismissListener = null;
	private View view = null;

	public VideoMoveTipDialog(Activity activity, byte source) {
		super();
		this.activity = activity;
		this.finishOnDismiss = true;
		this.source = source;
	}

	/**
	 * Returns true if the dialog is already showing or was shown now; returns false if the
	 * activity is null or finishing, or if show throws.
	 */
	public final boolean showTip(int percent) {
		boolean flag = false;
		if (activity != null && !activity.isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				return true;
			}

			if (dialog == null) {
				dialog = new Dialog(activity, R.style.AlertDialog);
				view = LayoutInflater.from(activity).inflate(
						R.layout.dialog_video_move_tip, null);
				dialog.setContentView(view);
				if (clickListener == null) {
					clickListener = new android.view.View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							switch (v.getId()) {
							case R.id.video_tip_close_btn:
								final BackupSettings backupSettings1 = BackupSettings
										.getInstance(KBackupApplication.mContext);
								// The cancel count persists in BackupSettings across shows; the
								// save button resets it to 0.
								backupSettings1
										.putInt(
												"key_video_cancel_count",
												backupSettings1
														.getInt(
																"key_video_cancel_count",
																0) + 1);
								tipShown = true;
								try {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								} catch (Exception e) {
								}
								SavespaceInfoc
										.reportSavespacePop(
												(byte) 3,
												source,
												(byte) VideoMoveTipDialog.this.percent);
								break;
							case R.id.video_move_tip_save_btn:
								BackupSettings.getInstance(
										KBackupApplication.mContext)
										.putInt(
												"key_video_cancel_count",
												0);
								BackupSettings
										.getInstance(KBackupApplication.mContext)
										.setEnabledFor(
												"key_video_move_used",
												true);
								if (activity != null) {
									final Intent intent = new Intent(
											activity, StartActivity.class);
									intent.putExtra(
											"shortcut",
											JumpActivitys.videomove_page
													.getKey());
									VideoMoveActivity
											.setFromExtra(
													intent,
													1);
									activity.startActivity(intent);
								}
								tipShown = true;
								try {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								} catch (Exception e) {
								}
								SavespaceInfoc.reportSavespacePop(
										(byte) 2,
										source, (byte) VideoMoveTipDialog.this.percent);
								break;
							default:
								break;
							}
						}
					};
				}
				view.findViewById(R.id.video_tip_close_btn)
						.setOnClickListener(clickListener);
				view.findViewById(R.id.video_move_tip_save_btn)
						.setOnClickListener(clickListener);

				if (dismissListener == null) {
					// Runs on every dismissal, including the ones the buttons trigger.
					dismissListener = new DialogInterface.OnDismissListener() {
						@Override
						public final void onDismiss(DialogInterface dialog) {
							if (finishOnDismiss && activity != null) {
								activity.finish();
							}
							// Dismissed without pressing one of the buttons
							if (!tipShown) {
								SavespaceInfoc
										.reportSavespacePop(
												(byte) 4,
												source,
												(byte) VideoMoveTipDialog.this.percent);
							}
						}
					};
				}
				if (dialog != null) {
					dialog.setOnDismissListener(dismissListener);
				}
			}

			// Stored so the click and dismiss reports carry the percent from the latest call.
			this.percent = percent;
			if (view != null) {
				View tipIndicateView = view
						.findViewById(R.id.video_tip_center_shape_view);
				if (tipIndicateView != null) {
					// The bar is a fraction of 146dp: if dpToPx gives 438, then 50 percent yields
					// 438 * 50 / 100 = 219px. Layout is changed only when the height differs.
					int height = DisplayUtils.dpToPx(146.0f) * this.percent / 100;
					ViewGroup.LayoutParams params = tipIndicateView
							.getLayoutParams();
					if (params.height != height) {
						params.height = height;
						tipIndicateView.setLayoutParams(params);
					}
				}

			}
			TextView tvPercent = (TextView) view
					.findViewById(R.id.space_userd_percent_txt);
			tvPercent.setText(percent + "%");
			try {
				tipShown = false;
				dialog.show();
				SavespaceInfoc.reportSavespacePop(
						(byte) 1, source, (byte) percent);
				BackupSettings settings = BackupSettings
						.getInstance(KBackupApplication.mContext);
				// Recorded only after show and the report succeed, since an exception skips
				// straight to return false.
				settings.putLong("key_video_last_tip_time",
						System.currentTimeMillis());
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return flag;
	}
}
