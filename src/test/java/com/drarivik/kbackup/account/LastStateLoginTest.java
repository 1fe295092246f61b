package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.LastStateLoginActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 3, last-state login: an account logged out from the profile page is offered again at the
 * next start, and its password signs it in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LastStateLoginTest extends AccountJobTest {

    @Test
    public void accountThatSignedOutSignsInAgain() throws Exception {
        PhoneSteps steps = new PhoneSteps(run);
        steps.openProfile();
        steps.callPage("jsbridge://user/logout");
        // Logged out, the main page hands over to the sign-in screen. The user leaves the app
        // there, which closes its screens, and starts it again.
        run.launch(run.waitForNextScreen());
        run.launch(run.waitForNextScreen());
        KBackupApplication.getInstance().finishApp();
        MainActivity main = run.startUntil(MainActivity.class, shown -> {
            if (shown instanceof LastStateLoginActivity) {
                assertEquals(AppRun.EMAIL, ((EditText) shown.findViewById(R.id.account_edit)).getText().toString());
                ((EditText) shown.findViewById(R.id.password_edit)).setText(AppRun.PASSWORD);
                shown.findViewById(R.id.login_btn).performClick();
            } else {
                AppRun.actAsUser(shown);
            }
        });
        assertTrue(run.opened.toString(), run.opened.lastIndexOf("LastStateLoginActivity") > run.opened.lastIndexOf("StartActivity"));
        assertEquals(AppRun.EMAIL, UserInfo.getInstance(main).getAccountName());
    }
}
