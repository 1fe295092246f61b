/*
 * Routes a WebView's page events to its CMWebViewActivity. URL override decisions, page starts
 * (through onSetup), page finishes and load errors each call a matching activity method.
 */
package com.drarivik.kbackup.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class CmWebViewClient extends android.webkit.WebViewClient {
    final CMWebViewActivity activity;

    public CmWebViewClient(CMWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        // The activity's answer is returned unchanged; true stops the WebView from loading the URL
        // itself.
        return activity.shouldOverrideUrl(view, url);
    }

    @Override
    public final void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.onSetup();
    }

    @Override
    public final void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
        activity.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        // Skips the default error handling, so only the activity reacts to load errors.
        activity.onWebError(view, errorCode, description, failingUrl);
    }
}
