/*
 * Entry activity that shows the video-move tip when launched with the launch action, Activity
 * extra video_move_tip_dialog, a positive used_percent and a non-empty video_totalsize; in every
 * other case it finishes immediately.
 */
package com.drarivik.kbackup.videomove.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ActionRouterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean shown = false;
		try {
			final Intent intent = getIntent();
			final String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.drarivik.kbackup.launch")) {
					final String activity = intent
							.getStringExtra("Activity");
					if (activity != null) {
						if (activity
								.equals("video_move_tip_dialog")) {
							final Intent i = getIntent();
							if (i != null && null != i.getExtras()) {
								final String totalSize = i
										.getStringExtra("video_totalsize");
								final int usedPercent = i.getIntExtra(
										"used_percent",
										0);
								// Defaults to byte 2 when absent and is passed to the tip as its
								// report source.
								byte from = i
										.getByteExtra(
												"source_from",
												(byte) 2);
								// totalSize is only checked for emptiness; the percent drives the
								// tip, so used_percent 0 skips it.
								if (usedPercent > 0
										&& !TextUtils.isEmpty(totalSize)) {
									shown = new VideoMoveTipDialog(
											ActionRouterActivity.this, from)
											.showTip(usedPercent);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception leaves shown false, so the activity still finishes.
			e.printStackTrace();
		}
		// Finishes itself when no tip is shown, since otherwise only the tip's dismissal
		// finishes it.
		if (!shown) {
			finish();
		}
	}
}
