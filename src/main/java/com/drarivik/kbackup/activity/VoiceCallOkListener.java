/*
 * Handles OK in the voice-call dialog: it closes the dialog, registers the activity as voice
 * request listener before the request so that onVoiceRequested or onVoiceFailed reach it, shows
 * loading, asks for the voice code and reports code17.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;

class VoiceCallOkListener implements View.OnClickListener {
    VerifyCodePreAudioActivity activity;

    VoiceCallOkListener(VerifyCodePreAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      if (activity.alertDialog != null) {
        activity.alertDialog.dismiss();
      }
      BindPhoneManager.getInstance(activity.getApplicationContext()).setVoiceRequestListener(activity);
      activity.showLoading();
      BindPhoneManager.getInstance(activity.getApplicationContext()).requestVoiceCode();
      VerifyCodePreAudioActivity.reportStatisticsFor(activity, BindPhoneStats.code17);
    }
}
