package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.NoticePopupInfoc;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.DeviceUtils;

public class PaymentPromotionView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * What-code of the timeout message: posted when a remote page starts, removed on finish, error
	 * or token request; if still pending after TIME_OUT (20,000 ms) the handler loads ERROR_URL.
	 */
	private static final int MSG_ERROR = 1;

	private static final long TIME_OUT = 20 * 1000;
	/**
	 * Callbacks test URLs with contains(ERROR_URL), so loading this asset only hides the spinner
	 * and never arms another timeout or reports a result.
	 */
	private static final String ERROR_URL = "file:///android_asset/html/cm_webview_error.html";
	
	private static final String URL = "https://promo.example/m/others/news_box/index.html";

	/**
	 * Built with the no-argument Handler constructor during field initialization, so it uses the
	 * Looper of the thread constructing the view, and the timeout runs on that thread.
	 */
	WebviewHandler mHandler = new WebviewHandler(this);
	WebView mPromotionWebview;
	onButtonClickListener mClickListener;
	String mAccountName;
	String mToken;
	String mChannel;
	String mUuid;
	String mFrom;
	String mEnterance = "";

	private FrameRotateAnimationView mImgLoading;
	private View mLoadingLayout;
	private View mShadowBg;

	public PaymentPromotionView(Context context) {
		super(context);
		init();
	}

	public PaymentPromotionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PaymentPromotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * initData runs first so the token, account name and labels are set before any page load can
	 * request them.
	 */
	private void init() {
		initData();
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.payment_promotion_layout, this);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		mShadowBg = view.findViewById(R.id.shadow_bg);
		mLoadingLayout = view.findViewById(R.id.loading_layout);
		mImgLoading = (FrameRotateAnimationView) view.findViewById(R.id.img_loading);
		mPromotionWebview = (WebView) view.findViewById(R.id.webview_toolkit);
		// The clients are set before loadUrl so the first page's callbacks already reach
		// CMCloudWebView.
		mPromotionWebview.setWebViewClient(new CMCloudWebView(this));
		mPromotionWebview.setWebChromeClient(new WebChromeClient());
		mPromotionWebview.getSettings().setJavaScriptEnabled(true);
		mPromotionWebview.setOnTouchListener(this);
		// Offline, the error asset loads directly and no spinner is shown; online, the spinner
		// stays until a callback calls hideLoading.
		if(!NetworkUtils.isNetworkAvailable(getContext())) {
			mPromotionWebview.loadUrl(ERROR_URL);
		} else {
			mPromotionWebview.loadUrl(URL);
			showLoading();
		}
	}

	private void initData() {
		UserInfo userInfo = UserInfo.getInstance(getContext());
		mAccountName = userInfo.getAccountName();
		mToken = userInfo.getToken();
		int accountType = userInfo.getAccountType();
		// The account type code picks the from label sent to the page; any code other than 1, 2 or
		// 6 gives "other".
		switch (accountType) {
		case 1:
			mFrom = "google";
			break;
		case 2:
			mFrom = "fackbook";
			break;
		case 6:
			mFrom = "inner";
			break;
		default:
			mFrom = "other";
			break;
		}
		mChannel = "cmb";
		mUuid = DeviceUtils.getUuid(getContext());
	}
	
	private void showLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mImgLoading.start();
	}
	
	final void hideLoading() {
		mLoadingLayout.setVisibility(View.INVISIBLE);
		mImgLoading.stop();
	}

	/**
	 * Sets, reports and clears the result in that order on the getInstance() object, so the value
	 * is set only for this one report.
	 */
	final void reportWebResult(byte result) {
		NoticePopupInfoc noticeInfoc = NoticePopupInfoc.getInstance();
		noticeInfoc.setWebResult(result);
		noticeInfoc.report(false);
		noticeInfoc.setWebResult((byte) 0);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled; with no listener registered the tap is ignored.
		switch (v.getId()) {
		case R.id.btn_close:
			if (mClickListener != null)
				mClickListener.onClick(onButtonClickListener.CLICK_TYPE_BTN_CLOSE);
			break;
		}

	}

	/**
	 * Cancels any pending timeout, with no effect when none is pending.
	 */
	final void removeErrorMsg() {
		if (mHandler != null)
			mHandler.removeMessages(MSG_ERROR);
	}
	
	public void setOnButtonClickListener(onButtonClickListener listener) {
		this.mClickListener = listener;
	}

	/**
	 * Reports user action 2 only on ACTION_DOWN, so once per gesture, and returns false so the
	 * WebView still receives the event for scrolling and taps.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.webview_toolkit:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				NoticePopupInfoc noticeInfoc = NoticePopupInfoc.getInstance();
				noticeInfoc.setUserAction((byte) 2);
				noticeInfoc.report(true);
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Every intercepted URL first hides the spinner, then is matched by substring against the
	 * jsbridge commands in order.
	 */
	static class CMCloudWebView extends WebViewClient {

		final PaymentPromotionView promotionView;

		CMCloudWebView(PaymentPromotionView view) {
			this.promotionView = view;
		}

		// Handles the jsbridge:// callbacks sent by the promotion page
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			promotionView.hideLoading();
			if (url.contains("jsbridge://onAddSpaceClick")) {
				if (promotionView.mClickListener != null)
					promotionView.mClickListener.onClick(onButtonClickListener.CLICK_TYPE_WEBVIEW_ADD_SPACE);
				return true;
			} else if (url.contains("jsbridge://getTokenAndName")) {
				// The token is handed over only when the WebView's current page has the same
				// scheme and host as URL; otherwise the request is consumed and nothing is sent.
				if (!isPromotionPage(view.getUrl()))
					return true;
				promotionView.removeErrorMsg();
				// Rewrites the request into a javascript: URL that view.loadUrl below runs in the
				// page, calling onGetToken with token, account name, channel, from label, uuid and
				// entrance; only token, name and uuid pass through escapeJs.
				url = "javascript:onGetToken('" 
				+ escapeJs(promotionView.mToken) + "','" 
				+ escapeJs(promotionView.mAccountName) + "','" 
				+ promotionView.mChannel + "','" 
				+ promotionView.mFrom + "','" 
				+ escapeJs(promotionView.mUuid) + "','"
				+ promotionView.mEnterance + "')";
			} else if (url.contains("jsbridge://notify/activityid/")) {
				String idStr = getUrlLastPathSegment(url);
				short id = valueOfShortSafely(idStr);
				NoticePopupInfoc noticeInfoc = NoticePopupInfoc.getInstance();
				noticeInfoc.setNoticeId(id);
				return true;
			} else if (url.contains("jsbridge://notify/usertype/")) {
				// Same parsing as the activity id but into a byte, so "300" or "x" stores 0.
				String idStr = getUrlLastPathSegment(url);
				byte type = valueOfByteSafely(idStr);
				NoticePopupInfoc noticeInfoc = NoticePopupInfoc.getInstance();
				noticeInfoc.setUserType(type);
				return true;
			}
			// Both the rewritten token call and any unmatched URL load in this same WebView;
			// returning true keeps the system from handling the URL itself.
			view.loadUrl(url);
			return true;
		}

		// Whether the given page is served from the promotion page's scheme and host
		private static boolean isPromotionPage(String pageUrl) {
			// Compares scheme and host only, ignoring case and path; a null or empty current URL
			// returns false.
			if (TextUtils.isEmpty(pageUrl))
				return false;
			Uri page = Uri.parse(pageUrl);
			Uri home = Uri.parse(URL);
			return home.getScheme().equalsIgnoreCase(page.getScheme())
					&& home.getHost().equalsIgnoreCase(page.getHost());
		}

		// Escapes a value for use inside a single-quoted JavaScript string
		private static String escapeJs(String value) {
			// A null value stays null, which string concatenation writes as the text null.
			// Backslashes are doubled before quotes are escaped, so the backslash added for a
			// quote is not doubled again: O'Neil becomes O\'Neil.
			if (value == null)
				return null;
			return value.replace("\\", "\\\\").replace("'", "\\'");
		}

		/**
		 * Empty input returns 0; Short.valueOf throws for non-numeric text or values outside
		 * -32768..32767, such as "40000", and the catch leaves 0.
		 */
		private short valueOfShortSafely(String idStr) {
			short id = 0;
			if (!TextUtils.isEmpty(idStr)) {
				try {
					id = Short.valueOf(idStr);
				} catch (Exception e) {
				}
			}
			return id;
		}

		private byte valueOfByteSafely(String idStr) {
			byte type = 0;
			if (!TextUtils.isEmpty(idStr)) {
				try {
					type = Byte.valueOf(idStr);
				} catch (Exception e) {
				}
			}
			return type;
		}

		/**
		 * Returns the text after the last '/', or "0" when the URL is empty or has no '/'; a
		 * trailing slash yields an empty string, which both parsers turn into 0.
		 */
		private String getUrlLastPathSegment(String url) {
			String idStr = "0";
			if (!TextUtils.isEmpty(url)) {
				int index = url.lastIndexOf("/");
				if (index >= 0 && index <= url.length()) {
					idStr = url.substring(index + 1);
				}
			}
			return idStr;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The error asset only hides the spinner; any other page reports result 2 and posts
			// the timeout message, which onPageFinished, onReceivedError or the token request
			// removes.
			if (url.contains(ERROR_URL)) {
				promotionView.hideLoading();
			} else {
				promotionView.reportWebResult((byte) 2);
				promotionView.mHandler.sendEmptyMessageDelayed(MSG_ERROR, TIME_OUT);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Clears spinner and timeout for every page, but reports result 3 only for pages other
			// than the error asset.
			promotionView.hideLoading();
			promotionView.removeErrorMsg();
			if (!url.contains(ERROR_URL))
				promotionView.reportWebResult((byte) 3);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Reports result 4, then replaces the failed page with the error asset, whose own
			// onPageStarted only hides the spinner.
			promotionView.reportWebResult((byte) 4);
			promotionView.hideLoading();
			view.loadUrl(ERROR_URL);
			promotionView.removeErrorMsg();
		}
	}

	static class WebviewHandler extends Handler {

		final PaymentPromotionView promotionView;

		WebviewHandler(PaymentPromotionView view) {
			this.promotionView = view;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				// The page did not finish within TIME_OUT, so the error asset replaces it.
				promotionView.mPromotionWebview.loadUrl(ERROR_URL);
				break;
			}
		}
	}

	/**
	 * Receives CLICK_TYPE_BTN_CLOSE from the close button and CLICK_TYPE_WEBVIEW_ADD_SPACE from
	 * the page's onAddSpaceClick bridge link.
	 */
	public interface onButtonClickListener {
		public static final int CLICK_TYPE_BTN_CLOSE = 0;
		public static final int CLICK_TYPE_WEBVIEW_ADD_SPACE = 1;
		public void onClick(int type);
	}

}
