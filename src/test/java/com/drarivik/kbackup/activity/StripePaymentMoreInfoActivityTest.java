/*
 * Drives the card payment's last screen through Robolectric: an empty form is refused on the spot,
 * and a filled form starts a payment that fails and leaves the screen with a cancelled result. The
 * test builds the activity from the card extras the previous screen supplies and clicks confirm
 * twice. It advances the main looper so the payment outcome and the error box's timed close can
 * run. It also checks the back key during the attempt and after it.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * The card form's last step: holder name and zip, then the card goes to Stripe. Stripe answers
 * unpaid here, so the payment fails and the purchase is not granted.
 */
@RunWith(RobolectricTestRunner.class)
public class StripePaymentMoreInfoActivityTest {

    @Test
    public void cardPaymentThatStripeRefusesStaysUnpaid() {
        // The expiry year is computed as the current calendar year plus one, so the card never
        // reads as expired, whatever day the test runs.
        Application app = RuntimeEnvironment.getApplication();
        // The card as the screen before hands it on.
        Intent intent = new Intent(app, StripePaymentMoreInfoActivity.class)
                .putExtra("key", "pk_test_key")
                .putExtra("number", "4242424242424242")
                .putExtra("month", 12)
                .putExtra("year", Calendar.getInstance().get(Calendar.YEAR) + 1)
                .putExtra("cvc", "123")
                .putExtra("email", "someone@example.com")
                .putExtra("product", "cmb_1g")
                .putExtra("type", 2);
        // setup() runs create, start and resume, so the confirm button's listener is in place
        // before the clicks below.
        StripePaymentMoreInfoActivity pay = Robolectric.buildActivity(StripePaymentMoreInfoActivity.class,
                intent).setup().get();

        // Without name and zip both labels turn red and nothing is sent.
        pay.findViewById(R.id.confirm).performClick();
        assertEquals(Color.RED, ((TextView) pay.findViewById(R.id.name_view)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) pay.findViewById(R.id.zip_code_view)).getCurrentTextColor());
        // A null latest dialog shows that no progress box opened, and the paying path opens one
        // before anything is sent.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) pay.findViewById(R.id.holder_name)).setText("Ann Lee");
        ((EditText) pay.findViewById(R.id.zip_number)).setText("10115");
        pay.findViewById(R.id.confirm).performClick();
        // The same dialog object later shows the error text, so it is captured once here and read
        // twice.
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.subscription_loading_msg_paying), message(box));
        // Back is ignored while paying.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown returns true to consume back, and the screen stays open so the payment's
        // outcome can still be shown in the box.
        assertFalse(pay.isFinishing());

        // Running the queued main-thread work delivers the failed payment to the box, which
        // replaces the paying message with the error text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.update_cloud_loading_pay_error), message(box));
        // Four simulated seconds let the error box close itself, and closing it does not end the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(box.isShowing());
        assertFalse(pay.isFinishing());
        // RESULT_CANCELED is an activity's default result code, so this confirms nothing set
        // RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());

        // Once the attempt is over, back leaves the screen, still unpaid.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    /**
     * Reads the dialog's message view, which both the paying text and the error text use.
     */
    private static String message(Dialog box) {
        return ((TextView) box.findViewById(R.id.message)).getText().toString();
    }
}
