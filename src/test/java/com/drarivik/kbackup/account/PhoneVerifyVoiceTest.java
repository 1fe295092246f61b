package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.activity.VerifyCodeActivity;
import com.drarivik.kbackup.activity.VerifyCompleteHas1GActivity;
import com.drarivik.kbackup.activity.VerifyPhoneStepSetPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 5 by voice, from the profile page: when the texted code has not come in its countdown, the
 * code asked for by a call binds the phone, and the password to sign in by phone is set, ending on
 * the finished screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneVerifyVoiceTest extends AccountJobTest {

    @Test
    public void voiceCodeBindsThePhoneAndSetsItsPassword() throws Exception {
        PhoneSteps steps = new PhoneSteps(run);
        VerifyCodeActivity code = steps.requestCode(steps.openFromProfile());
        long texted = BackupSettings.getInstance(run.app).getBindPhoneConfirmTime();
        // The call is offered once the texted code's countdown is over.
        View voice = code.findViewById(R.id.voice_tips_layout);
        for (int i = 0; i < 70 && !voice.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(20);
        }
        assertTrue(voice.isShown());
        code.findViewById(R.id.tv_voice_tips_try_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind_phone_dialog_ok).performClick();
        // The call is placed: the screen counts down while the code is read out. Offering the call
        // also texted a code again; once both are out, the last code sent is the one that counts.
        View voiceCountDown = code.findViewById(R.id.tv_voice_count_down);
        assertTrue(run.waitUntil(() -> voiceCountDown.getVisibility() == View.VISIBLE
                && BackupSettings.getInstance(run.app).getBindPhoneConfirmTime() != texted));

        ((EditText) code.findViewById(R.id.et_verify_code)).setText(run.server.accountPart.lastTextedCode(PhoneSteps.PHONE));
        code.findViewById(R.id.btn_verify_phone).performClick();
        assertTrue(run.waitUntil(code::isFinishing));
        assertEquals(PhoneSteps.PHONE, run.account.mobile);

        // The page's next step for an account without a password of its own (jsbridge://open/activatePhoneLogin).
        VerifyPhoneStepSetPwdActivity setPassword = (VerifyPhoneStepSetPwdActivity) run.launch(
                new Intent(run.app, VerifyPhoneStepSetPwdActivity.class));
        ((EditText) setPassword.findViewById(R.id.step_finished_pwd_tv)).setText("phonepass1");
        setPassword.findViewById(R.id.step_finished_pw_ok_btn).performClick();
        assertEquals(VerifyCompleteHas1GActivity.class.getName(), run.waitForNextScreen().getComponent().getClassName());
    }
}
