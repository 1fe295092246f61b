/*
 * Reads device and SIM identifiers through Android system services, and turns missing values and
 * failures into an empty string or null rather than exceptions. getMcc and getMnc both slice the
 * subscriber ID that getSubscriberId returns.
 */
package com.drarivik.user.core.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 设备信息
 *
 */
public final class DeviceInfo {

    /**
     * Because this is final and null, getLocale always returns the locale of the current
     * configuration.
     */
    private static final Locale defaultLocale = null;

    /**
     * 获取区域信息
     */
    public static Locale getLocale(Context context) {
        if (defaultLocale != null) {
            return defaultLocale;
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null == androidId) {
                androidId = "";
            }
        } catch (Exception e) {}
        return androidId;
    }
    
    /**
     * 获取SubscriberId
     */ 
    private static String getSubscriberId(Context context){
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String rets = null;
        try{
            rets =telManager.getSubscriberId();
        }catch(Exception e){
        }
        // Returns null when the telephony call throws, and both callers turn that into an empty
        // string.
        return rets;
    }
 
    public static String getMcc(Context context){
        if(context == null){
            return "";
        }

        String subscriberId = getSubscriberId(context);
        if(subscriberId == null)
            return "";
        
        String mcc = "";
        // The first three characters form the MCC; an ID of three characters or fewer yields "".
        if (subscriberId.length() > 3){
            mcc = subscriberId.substring(0, 3);
        }
        return mcc;
    }


    public static String getMnc(Context context){
        if(context == null){
            return "";
        }
        String subscriberId = getSubscriberId(context);
        if(subscriberId == null)
            return "";
        
        String mnc = "";
        // Characters 3 and 4 form a two-digit MNC, and an ID of five characters or fewer yields
        // "". For a 15-character ID, getMcc takes characters 0 to 2 and this method takes 3 to 4.
        if (subscriberId.length() > 5){
            mnc= subscriberId.substring(3, 5);
        }
        return mnc;
    }
}
