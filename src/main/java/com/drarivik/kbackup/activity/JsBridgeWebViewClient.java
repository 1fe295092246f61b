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
    public final boolean shouldOverrideUrl(android.webkit.WebView view, String url) {
        view.loadUrl("javascript:onGetToken(" + activity.requestParams.getToken() + ")");
        return super.shouldOverrideUrl(view, url);
    }

    @Override
    public boolean onPageAborted(WebView view, String url) {
        activity.finish();
        return super.onPageAborted(view, url);
    }

    @Override
    public final boolean onPageFinished(WebView view, String url) {
        String encodedUrl = url.split("jsbridge://redirect/")[1];
        String decodedUrl = URLDecoder.decode(encodedUrl);
        activity.openExternal(decodedUrl);
        return super.onPageFinished(view, url);
    }
}
