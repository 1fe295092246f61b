/*
 * Lazily creates the one SdkPrefs on first access, from SdkPrefs.appContext at that moment.
 */
package com.drarivik.user.core.config.sdk;

final class SdkPrefsHolder {
	static final SdkPrefs instance = new SdkPrefs(SdkPrefs.appContext);
}
