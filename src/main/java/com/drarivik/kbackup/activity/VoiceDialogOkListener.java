/*
 * Handles the OK button of the voice-verification dialog. It closes the dialog, switches the tip
 * text, hides the voice tips, shows loading, requests a voice code and reports code17.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

import com.drarivik.kbackup.BmKInfoc.BindPhoneStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;

final class VoiceDialogOkListener implements View.OnClickListener
{
    final VerifyCodeActivity activity;

    VoiceDialogOkListener(VerifyCodeActivity verifycodeactivity)
    {
        activity = verifycodeactivity;
    }

    @Override
    public final void onClick(View view)
    {
        
        if (activity.voiceAlert != null)
            activity.voiceAlert.dismiss();
        activity.setTipMessage(R.string.verify_phone_send_code_describe);
        activity.voiceTipsLayout.setVisibility(View.GONE);
        // The activity must be registered before the request, so that onVoiceRequested or
        // onVoiceFailed can reach it.
        BindPhoneManager.getInstance(activity.getApplicationContext()).setVoiceRequestListener(activity);
        activity.showLoading();
        BindPhoneManager.getInstance(activity.getApplicationContext()).requestVoiceCode();
        activity.reportEvent(BindPhoneStats.code17);
    }
}
