/*
 * Base for the bridge handlers: intercept claims nothing by default, and executeJs runs JavaScript
 * in the page through loadUrl.
 */
package com.drarivik.kbackup.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

public class BridgeHandler {
	public BridgeTarget target;
	public boolean jsDisabled = false;

	public boolean intercept(String msg) {
		return false;
	}

	public final void executeJs(WebView view, String jsCode) {
		// Does nothing when jsDisabled is set, the view is null, or the code is null or empty.
		if (!jsDisabled && view != null && !TextUtils.isEmpty(jsCode)) {
			view.loadUrl("javascript:" + jsCode);
		}
	}
}
