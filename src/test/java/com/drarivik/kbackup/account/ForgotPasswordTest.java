/*
 * Runs the app from a cold start until the forgot-password success screen opens, answering each
 * screen the flow shows. The sign-in screen's forgotten-key link opens the reset screen. There a
 * malformed address is submitted first and its format toast is checked, then the account's own
 * address is sent.
 */
package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.UserForgetKeyActivity;
import com.drarivik.kbackup.activity.UserForgetKeySuccessActivity;
import com.drarivik.kbackup.activity.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4 from the start: from the sign-in screen, a malformed address is turned away with its
 * message, and the account's address gets the reset mail and the success screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForgotPasswordTest extends AccountJobTest {


    @Test
    public void resetMailIsSentForTheAccountsAddress() throws Exception {
        // The callback runs once for each screen shown before the success screen; startUntil
        // returning that screen is what this test checks.
        run.startUntil(UserForgetKeySuccessActivity.class, shown -> {
            if (shown instanceof UserLoginActivity) {
                shown.findViewById(R.id.tv_forgetkey).performClick();
            } else if (shown instanceof UserForgetKeyActivity) {
                EditText email = (EditText) shown.findViewById(R.id.et_email);
                // "reader@" has no domain, so the reset click that follows must bring up the
                // format error toast checked next.
                email.setText("reader@");
                shown.findViewById(R.id.btn_reset).performClick();
                assertEquals(shown.getString(R.string.user_error_email_format_incorrect), ShadowToast.getTextOfLatestToast());
                email.setText(AppRun.EMAIL);
                shown.findViewById(R.id.btn_reset).performClick();
            } else {
                // Screens other than these two are left to AppRun.actAsUser.
                AppRun.actAsUser(shown);
            }
        });
    }
}
