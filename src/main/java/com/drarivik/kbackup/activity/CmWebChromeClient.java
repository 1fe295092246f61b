/*
 * Forwards WebView window events to its CMWebViewActivity. Requests for a new window go to
 * openNewWindow with the result message, and window closes go to closeWebView after the default
 * handling.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class CmWebChromeClient extends android.webkit.WebChromeClient {
    final CMWebViewActivity activity;

    public CmWebChromeClient(CMWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        activity.openNewWindow(resultMsg);
        // Returning true tells the WebView that the host is creating the window, so resultMsg is
        // then the activity's to send.
        return true;
    }

    @Override
    public final void onProgressChanged(android.webkit.WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onCloseWindow(android.webkit.WebView webView) {
        super.onCloseWindow(webView);
        this.activity.closeWebView(webView);
    }
}
