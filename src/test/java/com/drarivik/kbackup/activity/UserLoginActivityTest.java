/*
 * Exercises the e-mail login screen's local checks and the sign-in screens after a language
 * switch. The first test puts an empty, a malformed and a refused entry through the login button.
 * Each time it expects a popup tip with a given message plus the visible error marker by the
 * field, and at the end it confirms that no loading dialog appeared. The second test pauses and
 * stops each screen, changes the locale saved in the app's settings, restarts the screen, and then
 * checks that a button click still reaches its handler.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The e-mail login screen turns an entry away at the button, with a tip by the wrong field, and
 * sends no login request for it. The sign-in screens' buttons still work after the app's language
 * changed while they were away.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Test
    public void invalidEntryIsRefusedBeforeAnyRequest() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        EditText email = (EditText) login.findViewById(R.id.et_email);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        View button = login.findViewById(R.id.tv_login);

        button.performClick();
        // An empty form is stopped at the e-mail, so the tip belongs to the e-mail field.
        assertTip(login, R.string.user_error_enter_your_email, R.id.email_error_tip);

        email.setText("someone@");
        password.setText("secret1");
        button.performClick();
        // "someone@" has no domain part, so the format tip is shown for the e-mail even though the
        // password is acceptable.
        assertTip(login, R.string.user_error_email_format_incorrect, R.id.email_error_tip);

        // A space or a character outside printable ASCII is dropped as it is typed.
        password.setText("sec ret");
        // The whole entered text is rejected, not just the space, so the field ends up empty.
        assertEquals("", password.getText().toString());
        password.setText("pässwort");
        assertEquals("", password.getText().toString());

        email.setText("someone@example.com");
        password.setText("12345");
        button.performClick();
        // With the e-mail now valid, "12345" is refused by the password format check, so the tip
        // moves to the password marker.
        assertTip(login, R.string.user_error_password_format_incorrect, R.id.password_error_tip);

        // No login was started: it would show the loading box first.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(false, login.isFinishing());
    }

    @Test
    public void buttonsWorkAfterTheLanguageChangedWhileAway() {
        ActivityController<UserRegisterOptionsActivity> options =
                Robolectric.buildActivity(UserRegisterOptionsActivity.class).setup();
        // German is set while the options screen is stopped, and the click below must still open
        // the login screen.
        awayWhileTheLanguageChanges(options, "de");
        options.get().findViewById(R.id.btn_log_in).performClick();
        // The application shadow records activities started from any context, so the login intent
        // is read from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("Log in opens nothing", next);
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<UserLoginActivity> login =
                Robolectric.buildActivity(UserLoginActivity.class).setup();
        awayWhileTheLanguageChanges(login, "fr");
        login.get().findViewById(R.id.tv_login).performClick();
        assertTip(login.get(), R.string.user_error_enter_your_email, R.id.email_error_tip);
    }

    /** The screen is left, the app's language is set to another, and the screen is back. */
    private static void awayWhileTheLanguageChanges(ActivityController<?> screen, String language) {
        // Pausing and stopping first makes the settings change land while the screen is not
        // visible, as when the user has left it.
        screen.pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        AccountInfo locale = BackupSettings.getInstance(app).loadLocale(app);
        locale.setLanguage(language);
        BackupSettings.getInstance(app).saveLocale(locale);
        // Restart and resume bring the screen back with the new language saved, and idling the
        // main looper then runs anything the screen posted on its way back before the buttons are
        // used.
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertTip(UserLoginActivity login, int message, int marker) {
        // The application shadow's latest popup is the tip just shown, because each later tip
        // replaces the earlier one as the latest.
        PopupWindow tip = shadowOf(login.getApplication()).getLatestPopupWindow();
        assertEquals(login.getString(message), firstText(tip.getContentView()));
        assertEquals(View.VISIBLE, login.findViewById(marker).getVisibility());
    }

    /**
     * A depth-first search that returns the text of the first TextView found in child order, or
     * null when the tree holds none, so the tip's message is found however deeply its layout nests
     * it.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
