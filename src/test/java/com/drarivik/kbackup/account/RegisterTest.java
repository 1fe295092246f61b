/*
 * Walks the start-up screens with startUntil, answering each by its type until the main page
 * shows. The register options screen picks e-mail, and the register screen first tries the address
 * already on the server, then a new one. Any other screen gets the usual user action.
 */
package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.UserRegisterActivity;
import com.drarivik.kbackup.activity.UserRegisterOptionsActivity;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2: from the start, registering by e-mail. An address already taken is turned away with its
 * message; a new one makes the account on the server and reaches the main page signed in as it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterTest extends AccountJobTest {

    /**
     * The server does not know this address yet, so the second sign-up makes a new account.
     */
    private static final String NEW_EMAIL = "new.reader@example.com";


    @Test
    public void takenAddressIsRefusedAndANewOneRegisters() throws Exception {
        MainActivity main = run.startUntil(MainActivity.class, shown -> {
            if (shown instanceof UserRegisterOptionsActivity) {
                shown.findViewById(R.id.btn_email_sign_up).performClick();
            } else if (shown instanceof UserRegisterActivity) {
                signUp(shown, AppRun.EMAIL);
                // The refusal comes back as a toast after the request, so it is polled for before
                // its text is compared.
                assertTrue(run.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
                assertEquals(shown.getString(R.string.user_error_email_already_registered),
                        ShadowToast.getTextOfLatestToast());
                // The same screen is reused: the fields are overwritten and the button is tapped
                // again.
                signUp(shown, NEW_EMAIL);
            } else {
                AppRun.actAsUser(shown);
            }
        });
        assertTrue(run.opened.toString(), run.opened.contains("UserSpaceTipActivity"));
        // The new account must exist on the server and be the one the app is signed in as.
        assertNotNull(run.server.account(NEW_EMAIL));
        assertEquals(NEW_EMAIL, UserInfo.getInstance(main).getAccountName());
    }

    /**
     * Both tries use the same password; only the e-mail changes.
     */
    private static void signUp(Activity register, String email) {
        ((EditText) register.findViewById(R.id.et_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_password)).setText("newsecret1");
        register.findViewById(R.id.btn_sign_up).performClick();
    }
}
