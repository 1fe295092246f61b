package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Get more space from the main page's drawer, against the stand-in server: the plan page's bridge
 * calls, and its close.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoreSpaceTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void bridgeCallsActAndTheFirstCloseCloses() throws Exception {
        MainActivity main = run.startSignedIn();
        main.findViewById(R.id.expand_space_layout).performClick();
        final ExpandSpaceWebActivity page = (ExpandSpaceWebActivity) run.launch(run.waitForNextScreen());
        final UserInfo user = UserInfo.getInstance(page);
        WebView view = page.currentWebView();

        // the page asks whom to show the plans for
        call(view, "jsbridge://getTokenAndName");
        String answer = shadowOf(view).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onGetToken({\"token\":\"" + user.getToken() + "\""));
        assertTrue(answer, answer.contains("\"name\":\"" + AppRun.EMAIL + "\""));

        // while a payment runs the back key does nothing; its failure frees the key again
        call(view, "jsbridge://begin");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        call(view, "jsbridge://fail");

        // a payment's success has the app read its space again from the server
        run.account.addQuota(1L << 30);
        call(view, "jsbridge://success");
        assertTrue(run.waitUntil(() -> user.getSpaceQuota() == run.account.quota()));

        // without a check-in to offer, the first back closes the page
        page.onBackPressed();
        assertTrue(run.waitUntil(page::isFinishing));
    }

    private static void call(WebView view, String url) throws InterruptedException {
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        AppRun.step();
    }
}
