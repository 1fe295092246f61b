/*
 * Preloads the pay web page into a WebView owned by the main activity and arms a delayed timeout
 * message once loading ends. loadPage installs a client that keeps navigation inside the WebView,
 * enables JavaScript, clears the site cookies, and then loads the pay URL with a preload flag;
 * when offline it skips loading. Each path through loadPage and its callbacks ends in
 * scheduleTimeout: finished page, load error, no network, or a NullPointerException during setup.
 * scheduleTimeout posts message 90002 to the main handler after one minute. A finished page also
 * records in BackupPrefs that the preload happened.
 */
package com.drarivik.kbackup.activity.helper;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.graphics.Bitmap;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.config.BackupPrefs;

public final class PayWebController {

    private MainActivity activity;
    private WebView webView;

    public PayWebController(MainActivity aActivity, WebView aWebView) {
        activity = aActivity;
        webView = aWebView;
    }

    public final void loadPage() {
        try {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    KLog.debug(KLogFeature.pay, "shouldOverrideUrlLoading url = " + url);

                    if (!url.contains("jsbridge://")) {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    KLog.debug(KLogFeature.pay, "onPageStarted url = " + url);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    KLog.debug(KLogFeature.pay, "onPageFinished url = " + url);
                    KLog.info(KLogFeature.pay, "onPageFinished");
                    super.onPageFinished(view, url);
                    // onPageFinished can fire once for each page in a redirect chain, and each
                    // call posts another timeout message.
                    onLoadComplete();
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    KLog.error(KLogFeature.pay, "onReceivedError errorCode = " + errorCode + ", description = " + description);
                    KLog.debug(KLogFeature.pay, "onReceivedError url = " + failingUrl);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // A load error leads to the same delayed message as success, but the preload
                    // is not marked.
                    scheduleTimeout();
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // context is activity

            WebUrlHelper.clearCookies(activity);

            if (!NetworkUtils.isNetworkAvailable(activity)) {
                scheduleTimeout();
            } else {
                String url = WebUrlHelper.getPayUrl(activity, 0, 0);
                // Joined with & because getPayUrl already returns a query string.
                url += "&preload=1";
                KLog.info(KLogFeature.pay, "webview preload begin");
                webView.loadUrl(url);
            }
        } catch (NullPointerException e) {
            KLog.error(KLogFeature.pay, "NullPoint e = " + e.getMessage());
            scheduleTimeout();
        }
    }

    public static void scheduleTimeout() {
        Handler handler = MainActivity.getMainHandler();
        if (handler != null) {
            // 60 * 1000 ms is one minute. Nothing is sent when the main handler is null, and
            // repeated calls queue repeated messages.
            handler.sendEmptyMessageDelayed(90002, 60 * 1000);
        }
    }

    public final void onLoadComplete() {
        if (activity != null) {
            // The preload mark is written only from a finished page, never from the error or
            // offline paths.
            BackupPrefs.getInstance(activity).markPreloadPayWebview();
        }
        scheduleTimeout();
    }
}
