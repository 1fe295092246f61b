package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.LastStateLoginActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 3, last-state login: on a phone where the account signed out before, the start offers it
 * again, and its password signs it in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LastStateLoginTest extends AccountJobTest {


    @Before
    public void onThePhone() throws Exception {
        // What a log-out of an e-mail account leaves behind (CloudTransferEngine.startAccountSession).
        UserInfo before = UserInfo.getInstance(run.app);
        before.setPreAccountName(AppRun.EMAIL);
        before.setPreEmail(AppRun.EMAIL);
        before.setPreAccountType(6);
    }

    @Test
    public void accountThatSignedOutSignsInAgain() throws Exception {
        MainActivity main = run.startUntil(MainActivity.class, shown -> {
            if (shown instanceof LastStateLoginActivity) {
                assertEquals(AppRun.EMAIL, ((EditText) shown.findViewById(R.id.account_edit)).getText().toString());
                ((EditText) shown.findViewById(R.id.password_edit)).setText(AppRun.PASSWORD);
                shown.findViewById(R.id.login_btn).performClick();
            } else {
                AppRun.actAsUser(shown);
            }
        });
        assertTrue(run.opened.toString(), run.opened.contains("LastStateLoginActivity"));
        assertEquals(AppRun.EMAIL, UserInfo.getInstance(main).getAccountName());
    }
}
