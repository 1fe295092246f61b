package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.UserLoginActivity;
import com.drarivik.kbackup.activity.UserLoginByPhoneActivity;
import com.drarivik.kbackup.activity.UserRegisterOptionsActivity;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.sdk.ssologin.SSOLogin;
import com.drarivik.user.core.sdk.ssologin.SSOLoginService;
import com.drarivik.user.core.sdk.ssologin.SSOLoginStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3 from the start: Facebook's sign-in (its stand-in cancels) ends in its message, a sign-in
 * by phone, the dial code before the number, reaches the main page signed in as it, and the app
 * then shares that sign-in with the maker's other apps.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInTest extends AccountJobTest {

    /** The device's country is the United States: dial code 1. */
    private static final String PHONE = "2015550123";


    @Before
    public void onThePhone() throws Exception {
        run.server.addAccount("1" + PHONE, "phonepass1", 5L << 30);
    }

    @Test
    public void facebookIsCancelledAndPhoneSignsIn() throws Exception {
        MainActivity main = run.startUntil(MainActivity.class, shown -> {
            if (shown instanceof UserRegisterOptionsActivity) {
                shown.findViewById(R.id.login_button_facebook).performClick();
                assertTrue(run.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
                assertEquals(shown.getString(R.string.user_error_third_part_log_in_canceled),
                        ShadowToast.getTextOfLatestToast());
                AppRun.actAsUser(shown);
            } else if (shown instanceof UserLoginActivity) {
                shown.findViewById(R.id.btn_phone_num_login).performClick();
            } else if (shown instanceof UserLoginByPhoneActivity) {
                ((EditText) shown.findViewById(R.id.et_phone_number)).setText(PHONE);
                ((EditText) shown.findViewById(R.id.et_password)).setText("phonepass1");
                shown.findViewById(R.id.login_btn).performClick();
            } else {
                AppRun.actAsUser(shown);
            }
        });
        assertEquals("1" + PHONE, UserInfo.getInstance(main).getAccountName());

        // The shared sign-in: the app's SSOLoginService hands the account to the maker's other apps.
        SSOLogin shared = SSOLoginStub.asInterface(Robolectric.buildService(SSOLoginService.class).create().get().onBind(null));
        assertEquals("1" + PHONE, shared.getUserId());
        assertEquals(UserInfo.getInstance(main).getToken(), shared.getSignature());
    }
}
