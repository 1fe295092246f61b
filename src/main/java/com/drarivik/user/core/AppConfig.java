/*
 * Holds process-wide app settings in mutable static fields, which other code reads directly or
 * through the getters. loadMetaData can replace the four id and salt fields with values from the
 * manifest's meta-data. initSignature derives token and signature from whatever cmaAppSalt holds
 * when it runs, so it must be called after loadMetaData if the manifest salt should be used.
 */
package com.drarivik.user.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drarivik.user.core.util.Signer;

/**
 * app配置信息
 */
public final class AppConfig {

    public static Context appContext = null;
    public static boolean enabled = true;

    public static String appId = "YOUR_APP_ID";
    public static String appCode = "YOUR_APP_CODE";
    public static String cmaAppId = "YOUR_CMA_APP_ID";
    public static String cmaAppSalt = "YOUR_CMA_APP_SALT";
    public static String token = "";
    public static String signature = "";

    public static String productId = "104";
    public static String channelId = "105";
    public static String language = "zh";
    public static String country = "CN";

    public static void initSignature(Context context){
        // token is randomized on every call, so each call also yields a new signature.
        token = Signer.generateSign(context, cmaAppSalt);
        signature = Signer.hmacSha1(token, cmaAppSalt);
    }

    public static void loadMetaData(Context context){
        if(context != null){
            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the current values stay unchanged.
                return;
            }
            if(appInfo.metaData != null){
                // Each key missing from the meta-data sets its field to null.
                appId = appInfo.metaData.getString("com.drarivik.user.appid");
                appCode = appInfo.metaData.getString("com.drarivik.user.appcode");
                cmaAppId = appInfo.metaData.getString("com.drarivik.user.cmaappid");
                cmaAppSalt = appInfo.metaData.getString("com.drarivik.user.cmaappsalt");
            }
        }
    }

    public static String getToken(){
        return token;
    }

    public static String getSignature(){
        return signature;
    }

    public static String getCmaAppId(){
        return cmaAppId;
    }
}
