/*
 * Click listener for the CVC help screen: the title back button and the title label both close the
 * screen, and other views are ignored.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

import com.drarivik.kbackup.R;

final class StripePaymentCvcActivity$1 implements View.OnClickListener {
	final StripePaymentCvcActivity activity;

	StripePaymentCvcActivity$1(StripePaymentCvcActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label:
			activity.finish();
			break;

		default:
			break;
		}
	}
}
