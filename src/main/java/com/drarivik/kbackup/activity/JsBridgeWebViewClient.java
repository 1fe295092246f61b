/*
 * Answers JavaScript bridge requests from pages shown in a CMWebViewActivity. It hands the token
 * and name back to the page, finishes the activity on a go-back request, and opens redirect
 * targets outside the WebView. Each handler then defers to BaseWebViewClient.
 */
package com.drarivik.kbackup.activity;

import android.webkit.WebView;

import com.drarivik.kbackup.activity.web.BaseWebViewClient;

import java.net.URLDecoder;

public class JsBridgeWebViewClient extends BaseWebViewClient {
    final CMWebViewActivity activity;

    public JsBridgeWebViewClient(CMWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean handleGetTokenAndName(android.webkit.WebView view, String url) {
        // The value is inserted without quotes, so the result of getTokenAndName has to be valid
        // JavaScript on its own.
        view.loadUrl("javascript:onGetToken(" + activity.requestParams.getTokenAndName() + ")");
        return super.handleGetTokenAndName(view, url);
    }

    @Override
    public boolean handleGoBackOrigin(WebView view, String url) {
        activity.finish();
        return super.handleGoBackOrigin(view, url);
    }

    @Override
    public boolean handleRedirect(WebView view, String url) {
        String encodedUrl = url.split("jsbridge://redirect/")[1];
        String decodedUrl = URLDecoder.decode(encodedUrl);
        activity.openExternal(decodedUrl);
        return super.handleRedirect(view, url);
    }
}
