/*
 * Base activity that keeps a stack of WebViews in one container: the first view is the root page,
 * and views opened as new windows are pushed on top. onCreate fixes the setup order as onPreInit,
 * initHelper (cookie clearing, request params, URL handler), initWebView, then onInitBridge, so
 * each step can rely on the ones before it. Every load, back step and close acts on the last view
 * in the deque. Back first walks that view's history, then closes the view, and leaves the
 * activity only when the root is all that remains.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.activity.web.BaseWebViewClient;
import com.drarivik.kbackup.activity.web.WebDownloadListener;

import java.util.ArrayDeque;
import java.util.List;

public abstract class CMWebViewActivity extends BaseActivity {
	
	protected FrameLayout webContainer;
    /**
     * The first element is the root view from initWebView, and each window opened later is
     * appended. The last element is the one shown and acted on.
     */
    protected ArrayDeque<WebView> webViews = new ArrayDeque<WebView>();
	
	private CmWebChromeClient chromeHandler = new CmWebChromeClient(this);
	private CmWebViewClient pageClient = new CmWebViewClient(this);
	private WebDownloadListener downloadListener = null;
	protected BaseWebViewClient urlHandler = null;
	public RequestParams requestParams = null;

	/**
	 * 为新窗口请求创建WebView并返回给请求方
	 */
	final void openNewWindow(Message message) {
		((WebView.WebViewTransport) message.obj).setWebView(createWebView());
		// The new view is already in the deque and the container when the transport is sent back,
		// so currentWebView returns it from then on.
		message.sendToTarget();
	}

	protected BaseWebViewClient createUrlHandler() {
		return new JsBridgeWebViewClient(this);
	}

	protected final void showErrorPage() {
		loadUrl("file:///android_asset/html/cm_webview_error.html");
	}

	protected final void loadUrl(String url) {
		WebView webView = currentWebView();
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Replaces the content of the newest view, which is not necessarily the view that reported the
	 * error.
	 */
	protected void onWebError(WebView view, int errorCode, String description, String failingUrl) {
		loadUrl("file:///android_asset/html/cm_webview_error.html");
	}

	protected void onPageFinished(WebView view, String url) {

	}

	protected void onSetup() {

	}

	protected void onBeforeLoad() {}
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_main);

        onPreInit();
        initHelper();
        initWebView();
        onInitBridge();
    }

	@Override
	protected void onDestroy() {
        // Child views are removed before the deque is cleared; the WebViews themselves are not
        // destroyed here.
        for (WebView webView : webViews) {
            webView.removeAllViews();
        }
        webViews.clear();
		super.onDestroy();
	}

	protected void onPreInit() {}

	protected void onInitBridge() {
	}

	protected void initWebView() {
		// Has to be set before createWebView, which adds each new view to this container.
		webContainer = (FrameLayout) findViewById(R.id.top_webview_container);
        WebView webView = createWebView();
		
		// When offline, the bundled error page is shown instead of the start URL, and onBeforeLoad
		// is skipped.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			loadUrl("file:///android_asset/html/cm_webview_error.html");
		}
		else {
			onBeforeLoad();
			webView.loadUrl(getInitialUrl());
		}
	}
	
	protected void initHelper() {
		// Runs before createParams and createUrlHandler, so the cookies for the key are gone
		// before any page loads.
		WebUrlHelper.clearCookiesForUrl(getApplicationContext(), this.getAppKey());
		requestParams = createParams();
		urlHandler = createUrlHandler();
	}
	
	protected RequestParams createParams() {
		return new RequestParams(this, "", "", "", "", "", "");
	}

	@SuppressWarnings("deprecation")
	private WebView createWebView() {
		WebView webview = new WebView(this);
		// Replaced for every new view, so the field holds the listener of the most recent one.
		this.downloadListener = new WebDownloadListener(CMWebViewActivity.this);
		webview.setDownloadListener(downloadListener);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebChromeClient(chromeHandler);
		webview.setWebViewClient(pageClient);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// A database path under the app's own data directory is set only below KITKAT.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setDatabasePath("/data/data/" + webview.getContext().getPackageName()+ "/databases/");
		}
		webContainer.addView(webview, 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webViews.offer(webview);

		return webview;
	}


	public final String currentUrl() {
		WebView mWebView = currentWebView();
		return (mWebView == null) ? null : mWebView.getUrl();
	}

	/**
	 * 返回当前Activity对应的Key值，用于查找包含该key的cookie。
	 * 
	 * @return
	 */
	protected abstract String getAppKey();

	/**
	 * 获取当前Activity的启动url
	 * 
	 * @return
	 */
	protected abstract String getInitialUrl();

	protected boolean shouldOverrideUrl(WebView view, String url) {
		// urlHandler is assigned in initHelper, so this relies on onCreate having run it.
		return urlHandler.handleUrl(view, url);
	}
	
	protected final boolean openExternal(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			PackageManager manager = getPackageManager();
			List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// The intent is started only when at least one activity resolves it, so false means no
			// handler was found. Any exception also yields false.
			if (list != null && list.size() > 0) {
				startActivity(intent);
				return true;
			}
		}
		catch (Exception e) {
			// nothing to do
		}
		return false;
	}

    @Override
    public void onBackPressed() {
    	WebView webView = currentWebView();
    	if (webView!= null) {
    		boolean isErrorPage = false;
    		String url = webView.getUrl();
    		if (!TextUtils.isEmpty(url)) {
    			// The error page, and any URL containing "/login/", skip history and go straight
    			// to closing the view.
    			isErrorPage = ("file:///android_asset/html/cm_webview_error.html".equalsIgnoreCase(url) ||
    					url.contains("/login/"));
    		}
    		if (isErrorPage || !webView.canGoBack()) {
    			// Closing the root returns false, so control falls through to super.onBackPressed.
    			if (closeWebView(webView)) {
    				return;
    			}
    		}
    		else {
    			webView.goBack();
    			return;
    		}
    	}
    	
    	super.onBackPressed();
    }
    
    public final boolean closeWebView(WebView webView) {
    	boolean ret = true;
    	// Identity comparison: only the exact root instance is refused.
    	if (webViews.peekFirst() == webView) {
    		ret = false;
    	}
    	else {
	        if (webContainer != null) {
	            webContainer.removeView(webView);
	        }
	        if (!webViews.isEmpty()) {
	            // The deque's last entry is dropped. That entry is the passed view when the caller
	            // passes the current one, as onBackPressed does.
	            webViews.pollLast();
	        }
	        if (webView != null) {
	            webView.destroy();
	        }
    	}
    	return ret;
    }
    
    public final WebView currentWebView() {
        return webViews.peekLast();
    }
}
