package com.drarivik.kbackup.activity;

import android.webkit.WebView;

/**
 * Passes the page's jsbridge events to the activity's handler as message codes 3 to 7, and the
 * login redirect and quality reports to the activity itself.
 */
public final class ExpandSpaceWebViewClient extends JsBridgeWebViewClient {
    final ExpandSpaceWebActivity activity2;

    public ExpandSpaceWebViewClient(ExpandSpaceWebActivity activity) {
        super(activity);
        this.activity2 = activity;
    }

    @Override
    public final boolean handleGetTokenAndName(WebView view, String url) {
        // createWebView hides the loading views before the base class answers with the token.
        this.activity2.createWebView();
        return super.handleGetTokenAndName(view, url);
    }

    @Override
    public final boolean handleGoBackOrigin(WebView view, String url) {
        // Not passed to the base class; message 3 saves the back URL and then closes the screen.
        this.activity2.handler.sendEmptyMessage(3);
        return true;
    }

    @Override
    public final boolean handleBegin(WebView view, String url) {
        // 4 turns back navigation off while the payment runs.
        this.activity2.handler.sendEmptyMessage(4);
        return super.handleBegin(view, url);
    }

    @Override
    public final boolean handleFail(WebView view, String url) {
        // 6 turns back navigation on again.
        this.activity2.handler.sendEmptyMessage(6);
        return super.handleFail(view, url);
    }

    @Override
    public final boolean handleSuccess(WebView view, String url) {
        // 5 turns back navigation on and refreshes the account (quota, user info).
        this.activity2.handler.sendEmptyMessage(5);
        return super.handleSuccess(view, url);
    }

    @Override
    public final boolean handleSelect(WebView view, String url) {
        this.activity2.handler.sendEmptyMessage(7);
        return super.handleSelect(view, url);
    }

    @Override
    public final boolean handleReport(WebView view, String url) {
        this.activity2.recordQualityEvent(url);
        return super.handleReport(view, url);
    }

    @Override
    public final boolean handleLoginRedirect(WebView view, String url) {
        this.activity2.handleLoginRedirect(url);
        return super.handleLoginRedirect(view, url);
    }
}
