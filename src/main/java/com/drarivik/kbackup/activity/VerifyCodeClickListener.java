/*
 * Dispatches clicks on the verify-code screen by view id. The title controls close it and the
 * verify button submits the code. The audio tips text either opens a voice dialog or starts
 * CodeVerifySwitch, depending on requireCodeType. The phone image returns to VerifyPhoneActivity.
 * Each other branch reports a BindPhoneStats event.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;

final class VerifyCodeClickListener implements View.OnClickListener {
    final VerifyCodeActivity activity;

    private VerifyCodeClickListener(VerifyCodeActivity verifyCodeActivity) {
        this.activity = verifyCodeActivity;
    }

    VerifyCodeClickListener(VerifyCodeActivity verifyCodeActivity, byte b) {
        this(verifyCodeActivity);
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.custom_title_btn_left:
            case R.id.custom_title_label:
                this.activity.finish();
                return;
            case R.id.btn_verify_phone:
                this.activity.submitVerifyCode();
                // The event is reported after submitVerifyCode has been called.
                this.activity.reportEvent(BindPhoneStats.code5);
                return;
            case R.id.btn_verify_code_resend:
                this.activity.reportEvent(BindPhoneStats.code6);
                return;
            case R.id.tv_voice_tips_try_audio:
                // Only the exact text "Try Audio verification" opens the voice dialog. A null
                // requireCodeType, "Resend" or any other value reports code15 and starts
                // CodeVerifySwitch with this activity as listener.
                if (this.activity.requireCodeType != null && this.activity.requireCodeType.equals("Try Audio verification")) {
                    this.activity.reportEvent(BindPhoneStats.code14);
                    this.activity.showVoiceVerificationDialog();
                    return;
                } else if (this.activity.requireCodeType == null || !this.activity.requireCodeType.equals("Resend")) {
                    this.activity.reportEvent(BindPhoneStats.code15);
                    // Both calls use the singleton fetched with the application context. setListener
                    // comes before start.
                    CodeVerifySwitch.getInstance(this.activity.getApplicationContext()).setListener(this.activity);
                    CodeVerifySwitch.getInstance(this.activity.getApplicationContext()).start();
                    return;
                } else {
                    this.activity.reportEvent(BindPhoneStats.code15);
                    CodeVerifySwitch.getInstance(this.activity.getApplicationContext()).setListener(this.activity);
                    CodeVerifySwitch.getInstance(this.activity.getApplicationContext()).start();
                    return;
                }
            case R.id.phone_num_img:
                this.activity.reportEvent(BindPhoneStats.code9);
                // VerifyPhoneActivity is started before BindPhoneManager is reset and this screen
                // finishes.
                intent = new Intent(this.activity, VerifyPhoneActivity.class);
                this.activity.startActivity(intent);
                // BindPhoneManager gets the activity itself as its Context here, while
                // CodeVerifySwitch above gets the application context.
                BindPhoneManager.getInstance((Context) this.activity).reset();
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
