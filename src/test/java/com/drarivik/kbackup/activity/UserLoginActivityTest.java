package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The e-mail login screen turns an entry away at the button, with a tip by the wrong field, and
 * sends no login request for it.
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
        assertTip(login, R.string.user_error_enter_your_email, R.id.email_error_tip);

        email.setText("someone@");
        password.setText("secret1");
        button.performClick();
        assertTip(login, R.string.user_error_email_format_incorrect, R.id.email_error_tip);

        // A space or a character outside printable ASCII is dropped as it is typed.
        password.setText("sec ret");
        assertEquals("", password.getText().toString());
        password.setText("pässwort");
        assertEquals("", password.getText().toString());

        email.setText("someone@example.com");
        password.setText("12345");
        button.performClick();
        assertTip(login, R.string.user_error_password_format_incorrect, R.id.password_error_tip);

        // No login was started: it would show the loading box first.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(false, login.isFinishing());
    }

    private static void assertTip(UserLoginActivity login, int message, int marker) {
        PopupWindow tip = shadowOf(login.getApplication()).getLatestPopupWindow();
        assertEquals(login.getString(message), firstText(tip.getContentView()));
        assertEquals(View.VISIBLE, login.findViewById(marker).getVisibility());
    }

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
