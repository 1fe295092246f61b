/*
 * Builds the URLs of the web pages and OAuth endpoints the app opens, choosing between a staging
 * host and a production host through HttpClient2.isTestServer. Page URLs combine the host, a
 * locale tag, a /m/ path, an app selector and common query parameters, while the OAuth getters
 * return fixed endpoints. It also clears cookies for the base URL by expiring them. Finally, it
 * can start a background refresh of two cloud quota values that ends with message 100001 to a UI
 * handler.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.LocaleUtils;
import com.drarivik.kbackup.AppInfoUtils;

/**
 * 统一管理H5页面的地址，使Activity只专注于UI，URL交给 Helper 来控制。
 */
public final class WebUrlHelper {
    // 语言代码列表
    private static final String[] LANGUAGE_CODES = {
        "en", "es", "da", "el", "fr", "hr", "hu", "ko",
        "pl", "rBR", "rCN", "rTW", "ru", "sk", "sr", "tr", "uk", "vi"
    };
    
    public static String getBaseUrl() {
        return HttpClient2.isTestServer() ? "http://staging.backup.example/" : "https://www.backup.example/";
    }
    
    private static String getBaseUrlForContext(Context aContext) {
        return getBaseUrl() + LocaleUtils.getLocaleTag(aContext) + "/m/";
    }

    /**
     * Produces <base><locale>/m/?app=profile&from=webview…&enterance=N. The common parameters
     * begin with &, so they follow the app selector directly.
     */
    public static String getProfileUrl(Context aContext, int aEntrance) {
        StringBuilder url = new StringBuilder();
        url.append(getBaseUrlForContext(aContext));
        url.append("?app=profile");
        url.append(buildCommonParams(aContext));
        url.append("&enterance=" + aEntrance);
        return url.toString();
    }

    public static String getPayUrl(Context aContext, int aIcon, int aEntrance) {
        StringBuilder url = new StringBuilder();
        url.append(getBaseUrlForContext(aContext));
        url.append("?app=cmbpay");
        url.append(buildCommonParams(aContext));
        url.append("&icon_id=" + aIcon);
        // icon_id and enterance come after the common parameters, so the bare timestamp sits in
        // the middle of the query.
        url.append("&enterance=" + aEntrance);
        return url.toString();
    }

    private static StringBuilder buildCommonParams(Context aContext) {
        String mcc = getMcc(aContext);
        String uuid = DeviceUtils.getDeviceIdOrDefault(aContext);
        StringBuilder url = new StringBuilder();
        url.append("&from=webview");
        url.append("&channel=cmb");
        url.append("&apiver=3.5");        
        url.append("&mcc=" + mcc);
        url.append("&uuid=" + uuid);
        url.append("&appver=" + AppInfoUtils.getVersionName(aContext));
        // A millisecond value with no key, so two URLs built in different milliseconds have
        // different query strings.
        url.append("&" + System.currentTimeMillis());
        return url;
    }

    public static String getTokenUrl() {
        return HttpClient2.isTestServer() ? "http://staging.backup.example/cmbweb/cmboauth/gettoken" : "https://www.backup.example/cmbweb/cmboauth/gettoken";
    }

    public static String getLoginUrl() {
        return HttpClient2.isTestServer() ? "http://staging.backup.example/cmbweb/cmboauth/login" : "https://www.backup.example/cmbweb/cmboauth/login";
    }

    public static String getAuthorizeUrl() {
        return HttpClient2.isTestServer() ? "http://staging.backup.example/cmbweb/cmboauth/authorize" : "https://www.backup.example/cmbweb/cmboauth/authorize";
    }

    /**
     * Returns the channel from ChannelUtils under the mcc name, or "0" when that channel is null
     * or empty.
     */
    public static String getMcc(Context aContext) {
        String mcc = ChannelUtils.getChannel(aContext);
        if (TextUtils.isEmpty(mcc)){
            return "0";
        }
        return mcc;
    }

    /**
     * Both cookie methods lock on the class; this one re-enters clearCookiesForUrl while holding
     * the lock, which works because Java monitors are reentrant.
     */
    public static synchronized void clearCookies(Context aContext) {
        clearCookiesForUrl(aContext, getBaseUrl());
    }

    public static synchronized void clearCookiesForUrl(Context aContext, String aUrl) {
        if (TextUtils.isEmpty(aUrl)) {
            return;
        }
        // Creates the CookieSyncManager instance before CookieManager is used, as older Android
        // releases require.
        CookieSyncManager.createInstance(aContext);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(aUrl);
        if (cookies != null) {
            // 将每个cookie设为已过期，再清除过期cookie
            for (String cookie : cookies.split(";")) {
                String[] cookieValue = cookie.split("=");
                if (cookieValue.length > 0) {
                    cookieManager.setCookie(aUrl, cookieValue[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                }
            }
            cookieManager.removeExpiredCookie();
        }
    }
    
    /**
     * Calls B and then A on a new thread and sends 100001 after both return, whatever their
     * results; if either call throws, the message is not sent.
     */
    public static void initEngine(final Handler uiHandler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                BackupEngineClient.getInstance().getCloudQuotaB();
                BackupEngineClient.getInstance().getCloudQuotaA();
                uiHandler.sendEmptyMessage(100001);
            }
        };
        thread.start();
    }
}
