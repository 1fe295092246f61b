/*
 * Tests the SMS-code screen's countdown and its automatic resend. Setup signs an account in, sends
 * every AsyncTask's work to a list that is never run, and saves the country code, number and
 * region as a successful code request would. Teardown resets the shared singletons, the executor
 * and the settings. The test checks the number shown and that the countdown text changes each
 * second. Once the countdown ends, the resend area must replace it and exactly one request must be
 * queued for the saved number, and a further tap must add none.
 */
package com.drarivik.kbackup.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.VerifyCodeActivity;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.net.account.SessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The code screen after a code was sent: the wait for the SMS counts down, and when it runs out
 * the code is asked for again, for the number the first request saved.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneCountdownTest {

    private Application app;
    /** Requests held here are never run: their server has no address on this machine. */
    private final List<Runnable> heldRequests = new ArrayList<Runnable>();

    @Before
    public void signedInWithACodeSent() {
        app = RuntimeEnvironment.getApplication();
        // overrideExecutor hands each AsyncTask's work to heldRequests instead of a thread, so the
        // test can count requests without any network access.
        ShadowPausedAsyncTask.overrideExecutor(heldRequests::add);
        SessionInfo session = new SessionInfo();
        session.setUser("someone@example.com");
        session.setToken("token-1");
        UserInfo.getInstance(app).saveAccountInfo(session);
        // What a request that went through saves (SendVerifyCodeTask).
        BackupSettings.getInstance(app).setBindPhoneCountryCode("49");
        BackupSettings.getInstance(app).setBindPhoneNumber("15112345678");
        BackupSettings.getInstance(app).setBindPhoneGeo("DE");
    }

    @After
    public void dropHeldRequests() {
        // The sending flag is cleared by hand because the held request never runs to completion
        // and so never clears it.
        CodeVerifySwitch.getInstance(app).sending = false;
        CodeVerifySwitch.getInstance(app).setListener(null);
        BindPhoneManager.getInstance(app).reset();
        // The executor override is static, so it is reset here to stop it from holding requests in
        // other tests.
        ShadowPausedAsyncTask.reset();
        // The app's settings outlive one test in this process: leave no account and no number.
        UserInfo.getInstance(app).clearUserInfoKeys();
        BackupSettings.getInstance(app).setBindPhoneCountryCode("");
        BackupSettings.getInstance(app).setBindPhoneNumber("");
        BackupSettings.getInstance(app).setBindPhoneGeo("");
    }

    @Test
    public void countdownRunsOutIntoAResendForTheSavedNumber() {
        Intent intent = new Intent(app, VerifyCodeActivity.class)
                .putExtra("extra_key_country_code", "49")
                .putExtra("extra_key_phone_number", "15112345678");
        VerifyCodeActivity screen = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        // Idling runs the work posted during setup, so the number label and the countdown text are
        // filled in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+49 15112345678", text(screen, R.id.phone_num_tv));

        TextView countdown = (TextView) screen.findViewById(R.id.tv_sms_should_arrive_count_down);
        View resend = screen.findViewById(R.id.voice_tips_layout);
        String first = countdown.getText().toString();
        // The actual text is passed as the assertion message, so a failure shows what the screen
        // said.
        assertTrue(first, first.startsWith("The SMS should arrive in "));
        // One simulated second advances the countdown by a tick, so its text must differ from the
        // first reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(first, countdown.getText().toString());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, resend.getVisibility());
        // Nothing is queued during the countdown, so the resend only starts when it runs out.
        assertTrue(heldRequests.isEmpty());

        // Fifteen simulated minutes are enough for the countdown to finish, as the visibility
        // checks below confirm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertFalse(BindPhoneManager.getInstance(app).isCountingDown());
        CodeVerifySwitch codes = CodeVerifySwitch.getInstance(app);
        // Exactly one request is held. CodeVerifySwitch records the saved code, number and region
        // it was sent for, and sending stays true because that request never finished.
        assertEquals(1, heldRequests.size());
        assertTrue(codes.sending);
        assertEquals("49", codes.countryCode);
        assertEquals("15112345678", codes.phoneNumber);
        assertEquals("DE", codes.geo);

        // Tapping Resend while that request is still out sends no second one.
        screen.findViewById(R.id.tv_voice_tips_try_audio).performClick();
        assertEquals(1, heldRequests.size());
    }

    private static String text(VerifyCodeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
