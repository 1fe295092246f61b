package com.drarivik.kbackup.account;

import static org.junit.Assert.assertTrue;

import com.drarivik.kbackup.activity.VerifyCodeActivity;
import com.drarivik.kbackup.notification.PhoneBindHandler;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 5 by SMS, the code's text read by the app itself: it comes in while the user has left the
 * app, and binds the phone all the same.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneVerifySmsAwayTest extends AccountJobTest {

    @Test
    public void smsCodeArrivingWhileTheAppIsAwayBindsThePhone() throws Exception {
        PhoneSteps steps = new PhoneSteps(run);
        VerifyCodeActivity code = steps.requestCode(steps.openFromProfile());
        // No task of the app runs in front when the code's text comes in.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(code);
        PhoneBindHandler.getInstance(run.app).handleSms("CM Backup code: " + run.server.accountPart.lastTextedCode(PhoneSteps.PHONE));
        assertTrue(run.waitUntil(() -> PhoneSteps.PHONE.equals(run.account.mobile)));
    }
}
