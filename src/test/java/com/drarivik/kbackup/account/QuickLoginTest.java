package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.UserQuickLoginActivity;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.sdk.ssologin.LoginCheckReceiver;
import com.drarivik.user.core.sdk.ssologin.SSOLoginService;
import com.drarivik.user.core.sdk.ssologin.SSOLoginStub;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Job 3, quick login with the shared sign-in: another app of the maker is signed in on the phone.
 * The start offers its account, one tap signs in with it, and as the account's space grew since
 * its last sign-in, the space tip shows before the main page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QuickLoginTest extends AccountJobTest {

    private static final String OTHER_APP = "com.drarivik.other";

    @Test
    public void otherAppsAccountSignsInWithOneTap() throws Exception {
        // The other app, signed in through its copy of the user SDK, its receiver and service declared.
        SessionInfo elsewhere = new SessionInfo();
        assertEquals(0, UserManager.getInstance(run.app).registerAccount(elsewhere, null, AppRun.EMAIL, AppRun.PASSWORD));
        otherAppSignedIn(run, elsewhere.getUser(), elsewhere.getToken());

        run.account.addQuota(1L << 30);
        MainActivity main = signInWithOneTap(run, AppRun.EMAIL);
        assertTrue(run.opened.toString(), run.opened.contains("UserQuickLoginActivity"));
        assertTrue(run.opened.toString(), run.opened.contains("UserSpaceTipActivity"));
        assertEquals(AppRun.EMAIL, UserInfo.getInstance(main).getAccountName());
    }

    /** The other app signed in as user, its receiver and service declared. */
    static void otherAppSignedIn(AppRun run, String user, String token) {
        ComponentName receiver = new ComponentName(OTHER_APP, LoginCheckReceiver.class.getName());
        ShadowPackageManager packages = shadowOf(run.app.getPackageManager());
        packages.addReceiverIfNotPresent(receiver);
        packages.addIntentFilterForReceiver(receiver, new IntentFilter("com.drarivik.user.ssocheck"));
        // Android calls no onServiceDisconnected on an unbind, Robolectric does: the helper's unbind
        // there would call it again, so a second unbind throws, as Android's does.
        shadowOf(run.app).setUnbindServiceShouldThrowIllegalArgument(true);
        ComponentName service = new ComponentName(OTHER_APP, SSOLoginService.class.getName());
        shadowOf(run.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(service), service, otherAppsService(user, token));
    }

    /** From the start, the other app's account offered, one tap signs in with it. */
    static MainActivity signInWithOneTap(AppRun run, String user) throws Exception {
        return run.startUntil(MainActivity.class, shown -> {
            if (shown instanceof UserQuickLoginActivity) {
                assertTrue(run.waitUntil(() -> AppRun.texts(shown.getWindow().getDecorView()).contains(user)));
                shown.findViewById(R.id.btn_instant_login).performClick();
            } else {
                AppRun.actAsUser(shown);
            }
        });
    }

    /** The other app's SSOLoginService, in its own process: its session is its own. */
    private static SSOLoginStub otherAppsService(String user, String token) {
        return new SSOLoginStub() {
            public String getAccountName() { return "other_cnl"; }
            public String getSessionToken() { return "other_sign"; }
            public String getDisplayName() { return user; }
            public int getLoginType() { return 6; }
            public String getUserId() { return user; }
            public String getServerAddress() { return null; }
            public String getPackageName() { return user; }
            public String getSignature() { return token; }
            public Bitmap getIcon() { return null; }
        };
    }
}
