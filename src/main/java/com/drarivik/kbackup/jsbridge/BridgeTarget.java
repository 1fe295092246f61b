/*
 * Holds the WebView and Activity through weak references so handlers can reach them without
 * keeping them alive. Either getter returns null once its object has been collected, so callers
 * check for null before use.
 */
package com.drarivik.kbackup.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有WebView和Activity,使Handler可以执行JS或者访问Activity
 */
public final class BridgeTarget {
	private WeakReference<WebView> viewRef;
	private WeakReference<Activity> activityRef;

	public BridgeTarget(WebView view, Activity activity) {
		viewRef = new WeakReference<WebView>(view);
		activityRef = new WeakReference<Activity>(activity);
	}

	public final WebView getView() {
		return viewRef.get();
	}

	public final Activity getActivity() {
		return activityRef.get();
	}
}
