/*
 * Handles clicks on the verify-complete screen that uses the 1G activity. The title button or
 * label just finishes. btn_claim_it sets RESULT_OK (-1) before finishing, so only that button
 * reports success to the caller.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

import com.drarivik.kbackup.R;

final class VerifyCompleteHas1GClickListener implements View.OnClickListener {
    final VerifyCompleteHas1GActivity activity;

    private VerifyCompleteHas1GClickListener(VerifyCompleteHas1GActivity verifyCompleteHas1GActivity) {
        this.activity = verifyCompleteHas1GActivity;
    }

    VerifyCompleteHas1GClickListener(VerifyCompleteHas1GActivity verifyCompleteHas1GActivity, byte b) {
        this(verifyCompleteHas1GActivity);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_btn_left:
            case R.id.custom_title_label:
                this.activity.finish();
                return;
            case R.id.btn_claim_it:
                this.activity.setResult(-1);
                this.activity.finish();
                return;
            // Clicks from any other view id are ignored.
            default:
                return;
        }
    }
}
