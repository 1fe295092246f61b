/*
 * Closes the voice-verification dialog held by VerifyCodeActivity when cancel is tapped. Nothing
 * happens if no dialog was ever shown.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

final class VoiceDialogCancelListener implements View.OnClickListener
{
    final VerifyCodeActivity activity;

    VoiceDialogCancelListener(VerifyCodeActivity verifycodeactivity)
    {
        activity = verifycodeactivity;
    }

    @Override
    public final void onClick(View view)
    {
        if (activity.voiceAlert != null)
            activity.voiceAlert.dismiss();
    }
}
