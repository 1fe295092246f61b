package com.drarivik.kbackup.activity;

import android.view.View;

import com.drarivik.kbackup.BmKInfoc.BindPhoneReport;
import com.drarivik.kbackup.activity.helper.PhoneBindManager;

/**
 * Try-audio click. This page is registered as the voice-call listener before the call is
 * requested, so the reply finds it. Then loading shows and the click is reported.
 */
class VerifyCodePreAudioActivity$1 implements View.OnClickListener {
    VerifyCodePreAudioActivity activity;

    @Override
    public void onClick(View view)
    {
      if (activity.alertDialog != null) {
        activity.alertDialog.dismiss();
      }
      PhoneBindManager.getInstance(activity.getApplicationContext()).setVoiceCallListener(activity);
      activity.showLoading();
      PhoneBindManager.getInstance(activity.getApplicationContext()).requestVoiceCall();
      VerifyCodePreAudioActivity.reportStatisticsFor(activity, BindPhoneReport.ACTION_TRY_AUDIO_CLICK);
    }
}
