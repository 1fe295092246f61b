package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.EmailVerifyActivity;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 6 from the profile page: asking to verify the address mails a code, Resend (once its minute
 * is over) mails a new one, and the code last mailed verifies the address.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmailVerifyTest extends AccountJobTest {


    @Test
    public void resentCodeVerifiesTheAddress() throws Exception {
        PhoneSteps profile = new PhoneSteps(run);
        profile.openProfile();
        EmailVerifyActivity verify = (EmailVerifyActivity) profile.fromPage("jsbridge://userProfileActivity/verifyEmail");
        String first = run.server.accountPart.lastMailedCode(AppRun.EMAIL);
        assertNotNull(first);

        // Resend waits a minute after a mail.
        View resend = verify.findViewById(R.id.btn_resend);
        for (int i = 0; i < 3 && !resend.isEnabled(); i++) {
            run.waitUntil(resend::isEnabled);
        }
        resend.performClick();
        assertTrue(run.waitUntil(() -> !first.equals(run.server.accountPart.lastMailedCode(AppRun.EMAIL))));

        ((EditText) verify.findViewById(R.id.et_code)).setText(run.server.accountPart.lastMailedCode(AppRun.EMAIL));
        verify.findViewById(R.id.btn_confirm).performClick();
        assertTrue(run.waitUntil(verify::isFinishing));
        assertEquals(1, run.account.emailValidated);
        assertEquals(1, UserInfo.getInstance(verify).getUserEmailVerified());
    }
}
