package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.UserLoginActivity;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7 from the profile page: the password change reaches the server and logs out, the server
 * then refuses the old token, and the sign-in screen that follows takes the new password.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PasswordLogoutTest extends AccountJobTest {

    private static final String NEW_PASSWORD = "changed456";


    @Test
    public void changedPasswordSignsInAgainAfterTheLogout() throws Exception {
        PhoneSteps steps = new PhoneSteps(run);
        steps.openProfile();
        String token = UserInfo.getInstance(run.app).getToken();
        assertEquals(0, UserManager.getInstance(run.app).verifyToken(AppRun.EMAIL, token));
        steps.callPage("jsbridge://userProfileActivity/changePassword");
        assertTrue(run.waitUntil(() -> ProfileTest.dialogWith(R.id.et_old_password) != null));
        Dialog change = ProfileTest.dialogWith(R.id.et_old_password);
        ((EditText) change.findViewById(R.id.et_old_password)).setText(AppRun.PASSWORD);
        ((EditText) change.findViewById(R.id.et_new_password)).setText(NEW_PASSWORD);
        ((EditText) change.findViewById(R.id.et_new_password_retype)).setText(NEW_PASSWORD);
        change.findViewById(R.id.btn_change_password_ok).performClick();
        assertTrue(run.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(change.getContext().getString(R.string.user_error_found_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(run.waitUntil(() -> !UserInfo.getInstance(run.app).hasToken()));
        // The log-out told the server, which refuses the old token from then on.
        assertTrue(run.waitUntil(() -> UserManager.getInstance(run.app).verifyToken(AppRun.EMAIL, token) != 0));
        // Logged out, the main page hands over to the sign-in screen, where the new password signs in.
        run.launch(run.waitForNextScreen());
        MainActivity main = run.walk(run.waitForNextScreen(), MainActivity.class, shown -> {
            if (shown instanceof UserLoginActivity) {
                ((EditText) shown.findViewById(R.id.et_email)).setText(AppRun.EMAIL);
                ((EditText) shown.findViewById(R.id.et_password)).setText(NEW_PASSWORD);
                shown.findViewById(R.id.tv_login).performClick();
            }
        });
        assertTrue(UserInfo.getInstance(main).hasToken());
        assertEquals(AppRun.EMAIL, UserInfo.getInstance(main).getAccountName());
    }
}
