/*
 * Handles the cancel button of the number-confirmation dialog: it only dismisses that dialog, if
 * present, and requests nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

final class PhoneConfirmCancelListener implements android.view.View.OnClickListener {

	final VerifyPhoneActivity  activity;

	PhoneConfirmCancelListener(VerifyPhoneActivity activity) {
		this.activity = activity;
    }

	@Override
	public final void onClick(View view) {
		if (activity.confirmDialog != null) {
			activity.confirmDialog.dismiss();
		}
	}

}
