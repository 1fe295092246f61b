/*
 * Routes each click on the code-entry page by view id to closing, submitting, resending, the voice
 * or SMS fallback, or changing the number. Every branch except closing reports a BindPhoneStats
 * code through the page's static reportStatisticsFor.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;

/**
 * Click handling for VerifyCodePreAudioActivity's title, verify, resend, voice-tip and
 * phone-number views, the same as VerifyCodeClickListener does for VerifyCodeActivity.
 */
final class VerifyCodePreAudioClickListener implements View.OnClickListener {
    final VerifyCodePreAudioActivity activity;

    VerifyCodePreAudioClickListener(VerifyCodePreAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Ids not listed fall to the default case and do nothing.
        switch (v.getId()) {
            case R.id.custom_title_btn_left:
            case R.id.custom_title_label:
                this.activity.finish();
                return;
            case R.id.btn_verify_phone:
                // The code is submitted first, so code5 is reported after submitCode returns.
                this.activity.submitCode();
                VerifyCodePreAudioActivity.reportStatisticsFor(this.activity, BindPhoneStats.code5);
                return;
            // This branch only reports code6; it sends nothing itself.
            case R.id.btn_verify_code_resend:
                VerifyCodePreAudioActivity.reportStatisticsFor(this.activity, BindPhoneStats.code6);
                return;
            case R.id.tv_voice_tips_try_audio:
                // "Try Audio verification" asks before a voice call; anything else resends the SMS
                // code through CodeVerifySwitch.
                if ("Try Audio verification".equals(this.activity.requireCodeType)) {
                    VerifyCodePreAudioActivity.reportStatisticsFor(this.activity, BindPhoneStats.code14);
                    this.activity.showVoiceCallDialog();
                } else {
                    VerifyCodePreAudioActivity.reportStatisticsFor(this.activity, BindPhoneStats.code15);
                    // The page is made CodeVerifySwitch's listener before start(), so the send
                    // result reaches this page; start() sends nothing when no code and number were
                    // saved.
                    CodeVerifySwitch.getInstance(this.activity.getApplicationContext()).setListener(this.activity);
                    CodeVerifySwitch.getInstance(this.activity.getApplicationContext()).start();
                }
                return;
            case R.id.phone_num_img:
                // Changing the number opens VerifyPhoneActivity, then reset() stops the
                // BindPhoneManager countdown and drops its listeners before this page closes.
                VerifyCodePreAudioActivity.reportStatisticsFor(this.activity, BindPhoneStats.code9);
                this.activity.startActivity(new Intent(this.activity, VerifyPhoneActivity.class));
                BindPhoneManager.getInstance((Context) this.activity).reset();
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
