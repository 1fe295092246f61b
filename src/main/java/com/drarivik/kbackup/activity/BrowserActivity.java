package com.drarivik.kbackup.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.jsbridge.BridgeDispatcher;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONStringer;

public class BrowserActivity extends CMWebViewActivity {
	
	/**
	 * Receives the messages posted by handleLoginRedirect, and is passed to
	 * WebUrlHelper.initEngine when login starts.
	 */
	BrowserMessageHandler handler = new BrowserMessageHandler(this, (byte) 0);
	/** jsbridge 注入对象 */
	BridgeDispatcher jsBridge;
	String initialUrl;
	String redirectUrl = "";
	/**
	 * Stays false until the first onResume, so the page is told only about resumes after the
	 * initial show.
	 */
	private boolean resumed = false;
	/**
	 * When false, the back key is handed to the page's window.backBtnClick instead of the base
	 * class's back handling.
	 */
	private boolean interceptBack = true;
	/**
	 * Set by startLogin and cleared by onLoginProcessed. While it is true, finish keeps the
	 * activity open behind the loading overlay.
	 */
	private boolean pendingLogin = false;
	private boolean finishRequested = false;

	
	private View loadingView = null;
	private LoadingDialog loadingDialog = null;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


	@Override
	protected void onResume() {
		super.onResume();
		// The first call only sets the flag below. Every later call sends
		// {"api":"onResume","result":"0"} to the page.
		if (this.resumed) {
			notifyJs("onResume", "0");
		}
		if (!this.resumed) {
			this.resumed = true;
		}
	}

	@Override
	protected final void initWebView() {
		super.initWebView();
		
		// The overlay is added to this root after super has built the WebView, so it sits above
		// it. showLoading needs both the view and the dialog created here.
		ViewGroup mRootView = (ViewGroup) findViewById(R.id.webview_main_id);
		loadingView = new View(this);
		loadingView.setVisibility(View.GONE);
		loadingView.setBackgroundResource(R.color.webview_loading_bg_color);
		mRootView.addView(loadingView);
		
		
		loadingDialog = new LoadingDialog(this);
		showLoading();
		
		if (!NetworkUtils.isNetworkAvailable(this)) {
			KLog.error(KLogFeature.browser, "network unable");
		}
	}

	@Override
    protected final RequestParams createParams() {
		// Stays null if anything below throws, so createParams returns null in that case.
		RequestParams params = null;
		try {
	        // 提取传来的参数
			Bundle extras = getIntent().getExtras();
	        byte intentAction = 0;
	        if (null != extras) {
	            // getByte yields 0 when the key is absent, so a launch without this extra sends
	            // "0" as the last parameter.
	            intentAction = extras.getByte("extra_intent");
	        }
	        UserInfo userInfo = UserInfo.getInstance(this);
	        String valid = userInfo.getToken();
	        String email = userInfo.getAccountName();
	        String source = "cmb";
	        String userType = "other";
	        // Account types 1, 2 and 6 get their own labels. Any other value keeps "other".
	        switch (userInfo.getAccountType()) {
	            case 1:
	                userType = "google";
	                break;
	            case 2:
	                userType = "fackbook";
	                break;
	            case 6:
	                userType = "inner";
	                break;
	        }
	        String uniqueID = DeviceUtils.getDeviceId(this);

	        params = new RequestParams(
	                this, 
	                valid, 
	                email, 
	                source, 
	                userType, 
	                uniqueID, 
	                String.valueOf(intentAction));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
        return params;
    }
	
	@Override
	protected void onPreInit() {
		super.onPreInit();
	}

	@Override
	protected final void onInitBridge() {
		super.onInitBridge();
		jsBridge = new BridgeDispatcher(currentWebView(), this);
	}
	
	@Override
	public void finish() {
		// Recorded first so that a later onLoginProcessed can complete the close that is being
		// deferred here.
		finishRequested = true;
		if (pendingLogin) {
			// 登录跳转进行中时不关闭当前activity，保持loading
			showLoading();
		}
		else {
			super.finish();
		}
	}
	

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingDialog.show(1, R.string.str_loading);
	}
	
	private void hideLoading() {
		loadingDialog.dismiss();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 登录跳转处理结束后调用，清除等待状态；如已请求关闭则关闭当前界面
	 */
	public final void onLoginProcessed() {
		pendingLogin = false;
		if (finishRequested) {
			// pendingLogin is false by now, so this call reaches super.finish instead of being
			// deferred again.
			finish();
		}
	}

	public final void shareApp() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_share_detail));
		intent.setType("text/plain");
		startActivity(intent);
	}
	
	
	@Override
	protected final String getAppKey() {
		getApplicationContext();
		return WebUrlHelper.getBaseUrl();
	}

	@Override
	protected final String getInitialUrl() {
		return initialUrl;
	}



	@Override
	protected final boolean shouldOverrideUrl(WebView view, String url) {
		// Any navigation attempt ends the loading state, including the ones intercepted below.
		hideLoading();

		// Both handled schemes return true, so the WebView does not load them itself. Any other
		// URL returns false and loads normally.
		if (url.startsWith("jsbridge://")) {
			if (isBridgePage(view)) {
				jsBridge.dispatch(url);
			}
			else {
				KLog.error(KLogFeature.browser, "jsbridge call ignored from page: " + view.getUrl());
			}
			return true;
		}
        else if (url.startsWith("mailto:")) {
            Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(mail);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                KLog.debug(KLogFeature.browser, "Email client not found: " + ex.toString());
            }

            return true;
        }

        return false;
	}
	
	/**
	 * 仅允许应用自身站点或内置页面调用jsbridge
	 */
	private boolean isBridgePage(WebView view) {
		// Only host and scheme are compared below, ignoring case; path and port are not checked.
		// Any page on the base host passes, while the same host over another scheme fails. Bundled
		// asset pages pass without that check.
		String pageUrl = (view == null) ? null : view.getUrl();
		if (TextUtils.isEmpty(pageUrl)) {
			return false;
		}
		if (pageUrl.startsWith("file:///android_asset/")) {
			return true;
		}
		String baseUrl = WebUrlHelper.getBaseUrl();
		if (TextUtils.isEmpty(baseUrl)) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(baseUrl);
		return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
				&& page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
	}

	@Override
	protected final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		hideLoading();
	}


	@Override
	protected final void onWebError(WebView view, int errorCode, String description, String failingUrl) {
		super.onWebError(view, errorCode, description, failingUrl);
        KLog.error(KLogFeature.browser, "received error = " + errorCode);
		hideLoading();
	}
	
	/**
	 * js事件回调
	 * @param api
	 * @param result
	 */
	public final void notifyJs(String api, String result) {
		String json = "";
		try {
			// For api "onResume" and result "0" this builds {"api":"onResume","result":"0"}, which
			// is then wrapped in single quotes inside the javascript: URL.
			json = new JSONStringer()
				.object()
				.key("api").value(api)
				.key("result").value(result)
				.endObject()
				.toString();
		} catch (JSONException e) {
			// On failure json stays empty, and the callback is still invoked with an empty string.
			e.printStackTrace();
		}
		WebView webView = currentWebView();
		if (webView != null) {
			webView.loadUrl("javascript:window.onCMCallback('" + json + "')");
		}
	}
	
	/**
	 * 发送开始重定向的信号
	 */
	public final void startLogin() {
		pendingLogin = true;
		WebUrlHelper.initEngine(handler);
	}
	
	@Override
	public void onBackPressed() {
		// Once setInterceptBack(false) has been called, the page decides what back does. Otherwise
		// the base class's history and window handling applies.
		if (!interceptBack) {
			loadUrl("javascript:window.backBtnClick()");
		}
		else {
			super.onBackPressed();
		}
	}

	public final void setInterceptBack(boolean intercept) {
		this.interceptBack = intercept;
	}

	

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	public final void handleLoginRedirect(String url) {
		String[] parts = url.split("jsbridge://loginRedirect/");
		String info = parts.length > 1 ? parts[1] : "";
		redirectUrl = info;
		// A non-empty path posts 120001. An empty one posts 120003 with arg1 set to 4, so the
		// handler can tell the two cases apart.
		if (!TextUtils.isEmpty(redirectUrl)) {
			handler.sendEmptyMessage(120001);
		}
		else {
			Message msg = handler.obtainMessage();
			msg.what = 120003;
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 处理用户授权结果，成功时用token在外部浏览器打开登录跳转地址
	 */
	void onUserAuthResult(Bundle bundle) {
		// A missing bundle and a missing token both report errType 3, which onLoginFailed maps to
		// the default "false".
		if (bundle == null) {
			onLoginFailed(3);
		}
		else {
			String token = bundle.getString("AccessToken");
			if (TextUtils.isEmpty(token)) {
				onLoginFailed(3);
			}
			else {
				// The page is told "true" before the browser is launched. If no app can open the
				// URL, a second call then reports "nobrowser".
				sendLoginRedirect("true");
				BackupPrefs.getInstance(this).setPayingInGoogle(true);
				if (!openExternal(WebUrlHelper.getLoginUrl() + "?token=" + token + "&redirecturl="
						+ redirectUrl)) {
					onLoginFailed(5);
				}
			}
		}
	}


	public final void onLoginFailed(int errType) {
		String failCause = "false";
		// Only types 1 and 5 have their own causes. Every other value, including the 3 from
		// onUserAuthResult, sends "false".
		switch (errType) {
			case 1: {
				failCause = "offline";
				break;
			}
			// 无法打开外部浏览器
			case 5: {
				failCause = "nobrowser";
				break;
			}
		}

		sendLoginRedirect(failCause);
	}
	
	final void sendLoginRedirect(String failCause) {
		// The cause is placed inside single quotes, so the page receives it as a JavaScript string
		// argument.
		String js = "javascript:window.onLoginRedirect('" + failCause + "')";
		this.loadUrl(js);
	}
	
	protected final void sendUserInfoChanged() {
        Intent intent = new Intent();
        intent.setAction("action_user_user_info_change");
        sendBroadcast(intent);
	}
}
