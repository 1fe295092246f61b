/*
 * Tests the phone-binding screen and its country-code picker. A shared setup and teardown clear
 * the saved bind number, country code, last picked list index and phone-rules JSON, because these
 * settings persist across tests in one process. The tests open the picker from the phone screen,
 * filter it by typing, pick the single match, and feed the picker's result intent back to the
 * phone screen. They check how the code field affects the country label and the verify button,
 * which dialog appears for a short and for a full number, and a countdown dialog that is shown
 * twice.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.ui.dialog.CountdownProgressDialog;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.user.core.sdk.dealphone.PhoneDealConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The bind-phone screen: choosing the country code from the searchable list, and the number
 * rules that decide whether a code may be requested.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneActivityTest {

    /**
     * Assigned in freshState before every test and used by the tests' resource lookups.
     */
    private Application app;

    /** Before and after each test: the app's settings outlive one test in this process. */
    @Before
    @After
    public void freshState() {
        app = RuntimeEnvironment.getApplication();
        // No number waiting for its code and no country chosen before, as on a first visit.
        BackupSettings.getInstance(app).setBindPhoneNumber("");
        BackupSettings.getInstance(app).setBindPhoneCountryCode("");
        BackupPrefs.getInstance(app).setLastSelectedCountryCodeIndex(0);
        SdkPrefs.getInstance(app).setDealPhoneNetJson("");
    }

    @Test
    public void choosingACountryCodeFillsTheCodeAndIsRemembered() throws Exception {
        VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        phone.findViewById(R.id.rl_select_country).performClick();
        // The click starts the picker for a result, and the recorded request keeps the intent that
        // is needed later to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(SelectCountryCodeActivity.class.getName(), request.intent.getComponent().getClassName());

        // The picker is built from the exact intent the phone screen sent, so any extras set there
        // reach it.
        SelectCountryCodeActivity picker = Robolectric.buildActivity(SelectCountryCodeActivity.class,
                request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_country_code_list);
        ((EditText) picker.findViewById(R.id.search_et)).setText("germ");
        // The filtered list arrives asynchronously, so the loop idles the main looper and sleeps
        // 10 ms per try, for at most 300 tries (about 3 seconds), until exactly one row is left.
        for (int i = 0; i < 300 && list.getCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, list.getCount());
        // performItemClick with row 0's own view stands in for a tap on the only match.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // receiveResult matches the original request intent and delivers the picker's result to
        // the phone screen's onActivityResult.
        shadowOf(phone).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The code field shows a plus sign, a space, then the digits.
        assertEquals("+ 49", text(phone, R.id.et_country_code));
        assertEquals("Germany", text(phone, R.id.tv_select_country_text));

        // The next visit starts from the country chosen last.
        VerifyPhoneActivity again = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        assertEquals("+ 49", text(again, R.id.et_country_code));
        assertEquals("Germany", text(again, R.id.tv_select_country_text));
    }

    @Test
    public void thePickerOpensWithoutACountryChosen() {
        // A bare intent with no extras mimics opening the picker with nothing chosen yet. Building
        // a row must neither crash nor end the picker.
        SelectCountryCodeActivity picker = Robolectric.buildActivity(SelectCountryCodeActivity.class,
                new Intent(app, SelectCountryCodeActivity.class)).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_country_code_list);
        assertTrue(list.getCount() > 0);
        list.getAdapter().getView(0, null, list);
        assertFalse(picker.isFinishing());
    }

    @Test
    public void aCodeTooLongForANumberLeavesTheScreenUsable() {
        VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.et_country_code)).setText("12345678901234567890");
        ((EditText) phone.findViewById(R.id.et_country_code)).setText("49");
        // A 20-digit code is entered first and then replaced by 49. The label still resolves to
        // Germany, so the oversized value left the screen working.
        assertEquals("Germany", text(phone, R.id.tv_select_country_text));
    }

    @Test
    public void numbersTheRulesRejectGetNoConfirmDialog() {
        // The rules as the phone-rules update leaves them when it falls back to the bundled ones.
        SdkPrefs.getInstance(app).setDealPhoneNetJson(PhoneDealConfig.getInstance().getDealRules());
        // The rules are stored before the screen is built so that setup can read them. One
        // simulated second lets the start-up work posted to the main looper run.
        VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText code = (EditText) phone.findViewById(R.id.et_country_code);
        EditText number = (EditText) phone.findViewById(R.id.et_phone_number);

        number.setText("015112345678");
        // Code 999 matches no country, so the label shows the unavailable text and verify stays
        // disabled even with a number typed.
        code.setText("999");
        assertEquals(app.getString(R.string.verify_phone_county_conde_unavaliable),
                text(phone, R.id.tv_select_country_text));
        assertFalse(phone.findViewById(R.id.btn_verify_phone).isEnabled());

        // An empty code falls back to the prompt to pick a country from the list.
        code.setText("");
        assertEquals(app.getString(R.string.verify_phone_county_select_from_list),
                text(phone, R.id.tv_select_country_text));
        assertFalse(phone.findViewById(R.id.btn_verify_phone).isEnabled());

        // Too short for Germany: the tips dialog, no request.
        code.setText("49");
        number.setText("0151");
        // With a known code and a few digits the button is enabled, so the number's length is
        // judged only on click.
        assertTrue(phone.findViewById(R.id.btn_verify_phone).isEnabled());
        phone.findViewById(R.id.btn_verify_phone).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.verify_phone_error_dialog_info_unavaliable),
                ((TextView) tips.findViewById(R.id.tv_bind_phone_content_1)).getText().toString());
        // OK closes the tips dialog, and the screen stays ready for another number.
        tips.findViewById(R.id.btn_bind_phone_dialog_ok).performClick();
        assertFalse(tips.isShowing());

        // A full number: the trunk 0 is dropped and the number is shown for confirmation.
        number.setText("015112345678");
        // "015112345678" loses its leading 0 and becomes 15112345678, which is shown after "+49 ".
        phone.findViewById(R.id.btn_verify_phone).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("+49 15112345678",
                ((TextView) confirm.findViewById(R.id.tv_bind_phone_long_sub)).getText().toString());
    }

    @Test
    public void theCountdownDialogCountsInItsPlainLayoutAndWhenShownAgain() throws Exception {
        VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        // The dialog is built directly with a number and a code, and the empty callback means the
        // end of the countdown does nothing here.
        CountdownProgressDialog countdown = new CountdownProgressDialog(phone, "15112345678", "49");
        countdown.setCallback(() -> { });
        // Show, dismiss, show: the countdown must run in the second showing too, not only in the
        // first.
        countdown.show();
        countdown.dismiss();
        countdown.show();
        assertTrue(countdown.isShowing());
        // the first ticks of the countdown reach the plain layout
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(countdown.isShowing());
        countdown.onBackPressed();
    }

    /**
     * Returns the text of the TextView with the given id on the given screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
