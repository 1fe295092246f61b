package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.activity.VerifyCodeActivity;
import com.drarivik.kbackup.activity.VerifyCompleteHas1GActivity;
import com.drarivik.kbackup.activity.VerifyPhoneActivity;
import com.drarivik.kbackup.activity.VerifyPhoneStepSetPwdActivity;
import com.drarivik.stubserver.Account;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 5 by voice, from the profile page of an account made without a password (in the maker's
 * other app, which shares its sign-in): when the texted code has not come in its countdown, the
 * code asked for by a call binds the phone, the page's next step asks for a password to sign in by
 * phone, ending on the finished screen, and that password then signs in by phone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneVerifyVoiceTest extends AccountJobTest {

    @Test
    public void voiceCodeBindsThePhoneAndSetsItsPassword() throws Exception {
        Account made = run.server.addAccount("made.by.phone@example.com", null, 5L << 30);
        QuickLoginTest.otherAppSignedIn(run, made.user, run.server.issueToken(made));
        PhoneSteps steps = new PhoneSteps(run);
        steps.openProfile(QuickLoginTest.signInWithOneTap(run, made.user));
        VerifyCodeActivity code = steps.requestCode((VerifyPhoneActivity) steps.fromPage("jsbridge://open/verifyPhone"));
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
        assertEquals(PhoneSteps.PHONE, made.mobile);

        Activity setPassword = steps.fromPage("jsbridge://open/activatePhoneLogin");
        assertTrue(setPassword instanceof VerifyPhoneStepSetPwdActivity);
        ((EditText) setPassword.findViewById(R.id.step_finished_pwd_tv)).setText("phonepass1");
        setPassword.findViewById(R.id.step_finished_pw_ok_btn).performClick();
        assertEquals(VerifyCompleteHas1GActivity.class.getName(), run.waitForNextScreen().getComponent().getClassName());
        assertEquals(0, UserManager.getInstance(run.app).registerAccount(new SessionInfo(), null, PhoneSteps.PHONE, "phonepass1"));
    }
}
