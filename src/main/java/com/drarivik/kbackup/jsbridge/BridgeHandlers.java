/*
 * Fixed handler array that BridgeDispatcher tries in this order.
 */
package com.drarivik.kbackup.jsbridge;

public final class BridgeHandlers {
	public static BridgeHandler[] HANDLERS = {
			// 浏览器页的相关操作在这里
			new BrowserBridgeHandler(),
			// 用户编辑页相关操作在这里
			new UserProfileBridgeHandler() };
}
