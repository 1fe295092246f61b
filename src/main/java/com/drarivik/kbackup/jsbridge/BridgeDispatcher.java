/*
 * Binds every handler in BridgeHandlers.HANDLERS to one WebView and Activity. Each message is then
 * offered to the handlers in array order until one claims it.
 */
package com.drarivik.kbackup.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 1. 初始化handler(注册) 2.
 * 遍历执行handler(dispatch),遇到能处理的handler后中断(类似收到事件)
 */
public final class BridgeDispatcher {
	/**
	 * HANDLERS is static, so building a new dispatcher rebinds all handlers to this view and
	 * activity.
	 */
	public BridgeDispatcher(WebView view, Activity activity) {
		final int len = BridgeHandlers.HANDLERS.length;
		for (int i = 0; i < len; i++) {
			BridgeHandlers.HANDLERS[i].target = new BridgeTarget(view, activity);
		}
	}

	public static boolean dispatch(String msg) {
		boolean intercepted = false;
		final int len = BridgeHandlers.HANDLERS.length;
		for (int i = 0; i < len; i++) {
			BridgeHandler handler = BridgeHandlers.HANDLERS[i];
			try {
				// A handler that throws counts as not claiming the message, and the loop moves on
				// to the next handler.
				intercepted = handler.intercept(msg);
			} catch (Exception e) {
			}
			if (intercepted)
				break;
		}
		return intercepted;
	}
}
