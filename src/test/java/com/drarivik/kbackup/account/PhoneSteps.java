package com.drarivik.kbackup.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.BrowserActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.VerifyCodeActivity;
import com.drarivik.kbackup.activity.VerifyPhoneActivity;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.ui.dialog.CountdownProgressDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;

/** The steps from the profile page that the account tests share, and those of phone verification. */
final class PhoneSteps {

    /** The device's country is the United States: dial code 1. */
    static final String NUMBER = "2015550123";
    static final String PHONE = "1" + NUMBER;

    private final AppRun run;
    private BrowserActivity profile;

    PhoneSteps(AppRun run) {
        this.run = run;
    }

    /** Signed in, the profile page from the drawer. */
    BrowserActivity openProfile() throws Exception {
        return openProfile(run.startSignedIn());
    }

    /** The profile page from the main page's drawer. */
    BrowserActivity openProfile(MainActivity main) throws Exception {
        main.findViewById(R.id.main_drawer_top_layout).performClick();
        profile = (BrowserActivity) run.launch(run.waitForNextScreen());
        return profile;
    }

    /** The profile page's link to phone verification. */
    VerifyPhoneActivity openFromProfile() throws Exception {
        openProfile();
        return (VerifyPhoneActivity) fromPage("jsbridge://open/verifyPhone");
    }

    /** The profile page asks for url; the screen that opens. */
    Activity fromPage(String url) throws Exception {
        callPage(url);
        return run.launch(run.waitForNextScreen());
    }

    /** The profile page, on the app's site, asks for url. */
    void callPage(String url) {
        WebView page = profile.currentWebView();
        // The page's address, as its scripts' loads leave Robolectric's WebView on "javascript:".
        page.loadUrl(WebUrlHelper.getBaseUrl());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }

    /** The number entered and confirmed: the code is sent, and after the countdown its screen opens. */
    VerifyCodeActivity requestCode(VerifyPhoneActivity phone) throws Exception {
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText(NUMBER);
        phone.findViewById(R.id.btn_verify_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind_phone_dialog_ok).performClick();
        // Once the code is sent, a dialog counts ten seconds down on a thread of its own.
        assertTrue(run.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CountdownProgressDialog));
        Thread.sleep(10500);
        VerifyCodeActivity code = (VerifyCodeActivity) run.launch(run.waitForNextScreen());
        // As Android does, the number's screen, which finished, is paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(phone);
        return code;
    }
}
