package com.drarivik.kbackup.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.BrowserActivity;
import com.drarivik.kbackup.activity.FeedBackActivity;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The web pages' bridge in the app's browser: which jsbridge:// addresses do what, and that only
 * the app's own pages may use it; the profile page, opened from the start, locks and frees the
 * back key.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowserBridgeTest {

    private static final String OWN_PAGE = "file:///android_asset/html/cm_webview_error.html";

    private BrowserActivity browser;
    private WebView page;

    private void openBrowser() {
        // offline, so the browser opens on its own error page and loads nothing from outside
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        page = browser.currentWebView();
        assertEquals(OWN_PAGE, page.getUrl());
    }

    /** The page at pageUrl asks the browser to go to url; true when the browser takes it over. */
    private boolean fromPage(String pageUrl, String url) {
        page.loadUrl(pageUrl);
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private Intent nextScreen() {
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void backLockCallsHoldAndFreeTheBackKey() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity main = run.startSignedIn();
            main.findViewById(R.id.main_drawer_top_layout).performClick();
            browser = (BrowserActivity) run.launch(run.waitForNextScreen());
            page = browser.currentWebView();
            // The page's address, as its scripts' loads leave Robolectric's WebView on "javascript:".
            String profilePage = WebUrlHelper.getBaseUrl();

            // while the page locks the back key, Back is the page's to handle
            assertTrue(fromPage(profilePage, "jsbridge://sys/backbtn/lock"));
            assertFalse(browser.isFinishing());
            browser.onBackPressed();
            assertEquals("javascript:window.backBtnClick()", shadowOf(page).getLastLoadedUrl());
            assertFalse(browser.isFinishing());
            assertTrue(fromPage(profilePage, "jsbridge://sys/backbtn/unlock"));
            browser.onBackPressed();
            assertTrue(browser.isFinishing());
        } finally {
            run.stop();
        }
    }

    @Test
    public void bridgeAddressesDoTheirJobs() {
        openBrowser();
        assertTrue(fromPage(OWN_PAGE, "jsbridge://open/feedback"));
        assertEquals(FeedBackActivity.class.getName(), nextScreen().getComponent().getClassName());

        assertTrue(fromPage(OWN_PAGE, "jsbridge://share/normal"));
        Intent share = nextScreen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(browser.getString(R.string.about_share_detail), share.getStringExtra(Intent.EXTRA_TEXT));

        // answers go back to the page as script calls
        assertTrue(fromPage(OWN_PAGE, "jsbridge://getTokenAndName"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onGetToken({\"token\":"));
        assertTrue(fromPage(OWN_PAGE, "jsbridge://mobile/checkIsBind"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onIsMobileBind("));

        // while the page holds the back button, Back is the page's to handle
        assertTrue(fromPage(OWN_PAGE, "jsbridge://hookBackBtn"));
        browser.onBackPressed();
        assertEquals("javascript:window.backBtnClick()", shadowOf(page).getLastLoadedUrl());
        assertFalse(browser.isFinishing());
        assertTrue(fromPage(OWN_PAGE, "jsbridge://unHookBackBtn"));
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void otherAddressesAndOtherSitesDoNotReachTheBridge() {
        openBrowser();
        // an unknown bridge address is swallowed and does nothing
        assertTrue(fromPage(OWN_PAGE, "jsbridge://no/such/call"));
        assertNull(nextScreen());
        // mail goes to a mail app; web addresses stay with the page
        assertTrue(fromPage(OWN_PAGE, "mailto:help@example.com"));
        assertEquals("mailto:help@example.com", nextScreen().getDataString());
        assertFalse(fromPage(OWN_PAGE, "https://www.backup.example/en/m/"));

        // a page of another site, or of the app's site without https, cannot use the bridge
        assertTrue(fromPage("https://other.example/page", "jsbridge://open/feedback"));
        assertTrue(fromPage("http://www.backup.example/en/m/", "jsbridge://open/feedback"));
        assertNull(nextScreen());
        assertTrue(fromPage("https://WWW.backup.example:8443/en/m/", "jsbridge://open/feedback"));
        assertEquals(FeedBackActivity.class.getName(), nextScreen().getComponent().getClassName());

        assertTrue(fromPage(OWN_PAGE, "jsbridge://goBackOrigin"));
        assertTrue(browser.isFinishing());
    }
}
