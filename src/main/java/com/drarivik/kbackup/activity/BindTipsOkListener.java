/*
 * Handles the OK button of the bind-tips dialog: it dismisses that dialog if the activity has
 * shown one.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

final class BindTipsOkListener implements android.view.View.OnClickListener {

	final VerifyPhoneActivity  activity;

	BindTipsOkListener(VerifyPhoneActivity activity) {
		this.activity = activity;
    }

	@Override
	public final void onClick(View view) {
		if (activity.bindTipsDialog != null) {
			activity.bindTipsDialog.dismiss();
		}
	}

}
