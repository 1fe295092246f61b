package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.VerifyCodeActivity;
import com.drarivik.kbackup.activity.VerifyCompleteHas1GActivity;
import com.drarivik.kbackup.activity.VerifyPhoneActivity;
import com.drarivik.kbackup.activity.VerifyPhoneStepFinishedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5 by SMS, from the profile page: the number with its country's example, the code texted to
 * it (a wrong one first, turned away with its message), the phone bound on the server, and the
 * page's next step, the finished screen, for an account that has its password.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneVerifySmsTest extends AccountJobTest {

    @Test
    public void smsCodeBindsThePhone() throws Exception {
        PhoneSteps steps = new PhoneSteps(run);
        VerifyPhoneActivity phone = steps.openFromProfile();
        String example = ((TextView) phone.findViewById(R.id.format_example_tv)).getText().toString();
        assertTrue(example, example.matches("\\(" + phone.getString(R.string.verify_phone_format_example) + " [0-9 ]+\\)"));
        VerifyCodeActivity code = steps.requestCode(phone);

        EditText input = (EditText) code.findViewById(R.id.et_verify_code);
        input.setText("000000");
        code.findViewById(R.id.btn_verify_phone).performClick();
        assertTrue(run.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(code.getString(R.string.str_verification_code_is_wrong), ShadowToast.getTextOfLatestToast());

        input.setText(run.server.accountPart.lastTextedCode(PhoneSteps.PHONE));
        code.findViewById(R.id.btn_verify_phone).performClick();
        assertTrue(run.waitUntil(code::isFinishing));
        assertEquals(PhoneSteps.PHONE, run.account.mobile);

        Activity finished = steps.fromPage("jsbridge://open/activatePhoneLogin");
        assertTrue(finished instanceof VerifyPhoneStepFinishedActivity);
        finished.findViewById(R.id.step_finished_ok_btn).performClick();
        assertEquals(VerifyCompleteHas1GActivity.class.getName(), run.waitForNextScreen().getComponent().getClassName());
    }
}
