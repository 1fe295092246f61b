/*
 * Supplies device facts to the stats collectors: a classified network type, a one-time
 * first-launch flag kept in SharedPreferences, and static Build and screen details. The singleton
 * captures AppContextHolder.context at class load. Instance methods use that stored context, while
 * getScreenResolution takes its own.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.AppContextHolder;

public final class DeviceInfo {
    private Context context = null;

    public static DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
        this.context = AppContextHolder.context;
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * Returns 0 when there is no usable active network, or when neither Wi-Fi nor mobile is
     * connected. Wi-Fi gives 1. UMTS, HSDPA, EVDO_0 or EVDO_A give 3. GPRS, EDGE, CDMA or 1xRTT
     * give 2. Any other mobile type gives 4. Wi-Fi is checked first, so a device with both links
     * reports 1.
     */
    public final byte getNetworkType2() {
        byte val = 0;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                // This -1 survives only if an exception is thrown before one of the branches below
                // assigns a value, since the catch block is empty.
                val = -1;
                try {
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State gprs = mobileInfo == null ? null : mobileInfo.getState();
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
                    // CONNECTING is treated like CONNECTED for both Wi-Fi and mobile.
                    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                        val = 1;
                    } else if (gprs == NetworkInfo.State.CONNECTED
                            || gprs == NetworkInfo.State.CONNECTING) {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // 当前使用2G还是3G网络
                        int info = telephonyManager.getNetworkType();
                        if (info == TelephonyManager.NETWORK_TYPE_UMTS
                                || info == TelephonyManager.NETWORK_TYPE_HSDPA
                                || info == TelephonyManager.NETWORK_TYPE_EVDO_0
                                || info == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                            val = 3;
                        } else if (info == TelephonyManager.NETWORK_TYPE_GPRS
                                || info == TelephonyManager.NETWORK_TYPE_EDGE
                                || info == TelephonyManager.NETWORK_TYPE_CDMA
                                || info == TelephonyManager.NETWORK_TYPE_1xRTT) {
                            val = 2;
                        } else {
                            // Mobile network types outside both lists, LTE among them, end up
                            // here.
                            val = 4;
                        }
                    } else {
                        val = 0;
                    }
                } catch (Exception e) {
                }
            }
        }

        return val;
    }
    
    /**
     * 首次使用判断
     */
    public final boolean isFirstIn() {
        // Returns true only on the first call for this app's "kinfoc" preferences. That call
        // writes false, so every later call, from any collector, returns false: reading the flag
        // uses it up.
        final String KINFOC_PREF = "kinfoc";
        Boolean first = false;

        SharedPreferences pref = context.getSharedPreferences(KINFOC_PREF, 0);
        // The default of true makes a missing key count as first use.
        first = pref.getBoolean("isFirstIn", true);
        if (first) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirstIn", false);
            SharedPrefs.commitEditor(editor);
        }
        return first;
    }
    
    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }
    
    /**
     * 获取设备名称
     */
    public static String getDevice() {
        return Build.DEVICE;
    }
    
    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        // Produces width*height in pixels, for example "1080*1920". It reads the default display's
        // current metrics, so the order follows the current orientation. Any exception returns the
        // empty string.
        final String S_W_H = "%s*%s";
        int width, height;
        String resolution = "";
        
        try {
            WindowManager mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            resolution = String.format(S_W_H, width, height);
        } catch (Exception e) {
        }
        return resolution;
    }

}
