package com.drarivik.kbackup.activity;

import android.webkit.WebView;

/**
 * Passes page events to the activity's handler as message codes 3 to 7.
 */
public final class ExpandSpaceWebViewClient extends JsBridgeWebViewClient {
    final ExpandSpaceWebActivity activity2;

    public ExpandSpaceWebViewClient(ExpandSpaceWebActivity activity) {
        super(activity);
        this.activity2 = activity;
    }

    @Override
    public final boolean onPageFinished(WebView view, String url) {
        // createWebView runs before the base class handles the finished page.
        this.activity2.createWebView();
        return super.onPageFinished(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL change is refused in place; message 3 then saves the back URL and closes the
        // screen.
        this.activity2.handler.sendEmptyMessage(3);
        return true;
    }

    @Override
    public final boolean onPageStarted(WebView view, String url) {
        // 4 turns back navigation off while the page loads.
        this.activity2.handler.sendEmptyMessage(4);
        return super.onPageStarted(view, url);
    }

    @Override
    public final boolean onLoadResource(WebView view, String url) {
        // 6 turns back navigation on again once a resource loads.
        this.activity2.handler.sendEmptyMessage(6);
        return super.onLoadResource(view, url);
    }

    @Override
    public final boolean onReceivedError(WebView view, String url) {
        this.activity2.handler.sendEmptyMessage(5);
        return super.onReceivedError(view, url);
    }

    @Override
    public final boolean onPageCommitVisible(WebView view, String url) {
        this.activity2.handler.sendEmptyMessage(7);
        return super.onPageCommitVisible(view, url);
    }

    @Override
    public final boolean handleCustomUrl(WebView view, String url) {
        this.activity2.recordQualityEvent(url);
        return super.handleCustomUrl(view, url);
    }

    @Override
    public final boolean onDownloadUrl(WebView view, String downloadUrl) {
        this.activity2.openExternal(downloadUrl);
        return super.onDownloadUrl(view, downloadUrl);
    }
}
