/*
 * Registers the device for push messages once Google Play Services is available and sends the
 * registration id to the push server. register caches the id in the GCM_config preferences
 * together with the app versionCode. A missing id or a changed version triggers a new registration
 * on an AsyncTask, which is retried up to three times while the service is unavailable. The static
 * regId is shared with GCMRecevier and GcmIntentService, which attach it to their stats, and each
 * outcome is reported through GcmStatusReporter with a numeric status.
 */
package com.drarivik.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.GcmStatusReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.ServerHost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 
 * 通用GCM注册类
 * 
 */
public final class GcmRegistrar {

    /**
     * GCM 发送方 ID
     */
    String senderId = "YOUR_GCM_SENDER_ID";
    /**
     * Stays empty until register loads a cached id or completes a new registration, so stats sent
     * before that carry an empty id.
     */
    public static String regId = "";
    public static boolean notifyFlag = false;

    private static GcmRegistrar instance = null;

    private boolean supported = false;
    Context appContext = null;
    com.google.android.gms.gcm.GoogleCloudMessaging gcmClient = null;

    private GcmRegistrar() {
    }

    /**
     * Creates the shared instance lazily on the first call.
     */
    public final static GcmRegistrar getInstance() {

        if (null == instance) {
            instance = new GcmRegistrar();
        }
        return instance;
    }
    
    public final void register(Context context) {
        if (context == null) {
            return;
        }
        this.appContext = context;
        // Clearing this first means an unsupported device, or a register call that fails, leaves
        // regId empty instead of stale.
        GcmRegistrar.regId = "";
        
        supported = supported(context);
       
        if (supported){

            gcmClient = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
           
            boolean registered = true;
            // This local shadows the static field, which is why the static one is named in full
            // when the value is published below.
            String regId = "";
            // 读取已保存的注册ID
            SharedPreferences table = context.getSharedPreferences("GCM_config",
                    Context.MODE_PRIVATE);
            regId = table.getString("registration_id", "");
            if (regId.isEmpty()) {
                registered = false;
            }
            // App versionCode has update
            else if (table.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context)) {
                registered = false;
            }
            if (!registered) {
                regId = "";
            }
            GcmRegistrar.regId = regId;
            
            System.out.println("regid： "+regId);
            // A cached id that is still valid skips registration entirely and is not sent to the
            // server again.
            if (regId == null || regId.isEmpty()) {
                // Without a network, status 5 is reported and no registration is attempted in this
                // call.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    KLog.info(KLogFeature.toulan, "gcm注册时wifi不可用");
                    GcmStatusReporter.getInstance().report(5, "network not avaible");
                    return;
                }
                AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
                    
                    
                    @Override
                    protected String doInBackground(Void... params) {
                       return registerWithRetry();
                        
                    }
                    private String registerWithRetry() {
                        String retMsg = "";
                        int ERROR_RETRY_COUNT = 0;
                        // Allows up to three attempts; only a SERVICE_NOT_AVAILABLE message leads
                        // to another one, after a 3 s wait and then a 6 s wait. A third failure
                        // ends the loop with no further wait.
                        for(ERROR_RETRY_COUNT = 1; ERROR_RETRY_COUNT <= 3;ERROR_RETRY_COUNT++){
                            try {
                                if (gcmClient == null) {
                                    gcmClient = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(appContext);
                                }
                                // A blocking network call, which is why it runs in doInBackground.
                                GcmRegistrar.regId = gcmClient.register(senderId);
                                KLog.info(KLogFeature.toulan, "gcm regid = "+ GcmRegistrar.regId);
                                retMsg = "Device registered, registration ID=" + GcmRegistrar.regId;
                                int res = 0;
                                GcmRegistrar.reset();
                                // reportRegId returns 1 when the report completed and 2 when it
                                // threw.
                                res = reportRegId();
                                SharedPreferences prefs = appContext.getSharedPreferences("GCM_config",
                                        Context.MODE_PRIVATE);
                                int versionCode = getAppVersion(appContext);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("registration_id", GcmRegistrar.regId);
                                editor.putInt("appVersion", versionCode);
                                // The id and version are saved only after a successful report, so
                                // after a failed report the next register call registers and
                                // reports again.
                                if (res == 1) {
                                    editor.commit();
                                }
                                // An empty id reports status 3; otherwise status 2 carries the
                                // report outcome as text.
                                if (GcmRegistrar.regId == null || GcmRegistrar.regId.isEmpty()) {
                                    GcmStatusReporter.getInstance().report(3, "register fail");
                                } else if (res == 2) {
                                    GcmStatusReporter.getInstance().report(2, "report fail");
                                } else if (res == 1) {
                                    GcmStatusReporter.getInstance().report(2, "report success");
                                }
                            } catch (IOException e) {
                                // The exception message becomes retMsg, so the retry check below
                                // can match SERVICE_NOT_AVAILABLE.
                                retMsg = e.getMessage();
                                GcmStatusReporter.getInstance().report(4, retMsg);
                            } catch (Exception e) {
                                retMsg = e.getMessage();
                                GcmStatusReporter.getInstance().report(4, retMsg);
                            }
                            
                            KLog.info(KLogFeature.toulan, "gcm register msg = " + retMsg);
                            
                            // Any other message, success included, ends the loop.
                            if ("SERVICE_NOT_AVAILABLE".equals(retMsg) && ERROR_RETRY_COUNT < 3) {
                                if (!NetworkUtils.isNetworkAvailable(KBackupApplication.mContext)) {
                                    GcmStatusReporter.getInstance().report(5,
                                            "network not avaible when retry");
                                    KLog.info(KLogFeature.toulan, "gcm重试注册时wifi不可用");
                                    break;
                                }
                                KLog.info(KLogFeature.toulan, "重试gcm "+retMsg);
                                try {
                                    long startTime = System.currentTimeMillis();
                                    Thread.sleep(ERROR_RETRY_COUNT == 1? 3000 : 6000);
                                    KLog.info(KLogFeature.toulan, "延迟的时间：" + (System.currentTimeMillis() - startTime));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                        return retMsg;
                    }

                    @Override
                    protected void onPostExecute(Object msg) {

                    }
                };
                // Runs registerWithRetry off the main thread; onPostExecute ignores its result.
                task.execute(null, null, null);

            }else{
                String oldregid = regId;
                
            }

        }else {
            GcmStatusReporter.getInstance().report(1, "not support gcm");
        }
    }

    public static void reset() {
    }

    static int getAppVersion(Context context) {
        // Reads the app's own package info; a lookup failure is rethrown as an unchecked
        // exception.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * 是否支持GCM
     */
    private boolean supported(final Context context) {
        boolean supported = false;
        
        if (null == context) {
            
            supported = false;
        } else {
            int resultCode =  com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // A result code of 0 is ConnectionResult.SUCCESS; any other code marks the device as
            // unsupported.
            if (resultCode == 0) {
                supported = true;   
            } else {
                com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode);
                supported = false;
            }
        }
        return supported;
    }

    /**
     * 上报注册ID到服务器
     * 
     */
    int reportRegId() {

        AccountInfo clidLocaleInfo =BackupSettings.getInstance(appContext).loadLocale(appContext);
        String cl = clidLocaleInfo.getCode();
        int res = 0;

        // The form sent to the push server holds the registration id, the app flag, ANDROID_ID,
        // the versionCode, mcc and mnc, the locale code, the language, the time zone and the
        // country.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("regid", regId);
        paramMap.put("appflag", "cmbackup");
        String androidId = android.provider.Settings.System.getString(
                appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        PackageInfo packageInfo = null;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
        } catch (Exception e) {
        }

        // If the package info cannot be read, apkversion is sent as an empty string instead of
        // failing.
        String version = packageInfo == null ? "" : String.valueOf(packageInfo.versionCode);
        paramMap.put("aid", androidId);

        paramMap.put("apkversion", version);
        paramMap.put("mcc", ChannelUtils.getMcc(KBackupApplication.mContext));
        paramMap.put("mnc", ChannelUtils.getMnc(KBackupApplication.mContext));
        paramMap.put("cl", cl);

        Context context = KBackupApplication.mContext;
        AccountInfo localeInfo =BackupSettings.getInstance(context).loadLocale(context);
        String language = localeInfo.getLanguage();
        String cmlanguage = null;
        
        // cmlanguage is the language plus an underscore and the country, with spaces removed, so
        // en and US give en_US; an empty language leaves it null.
        if (!TextUtils.isEmpty(language)){
            cmlanguage = language;
            String country = localeInfo.getCountry();
            if (!TextUtils.isEmpty(country)){
                cmlanguage += "_" + country;
            }
            cmlanguage = cmlanguage.replace(" ", "");
        }
        paramMap.put("cmlanguage", cmlanguage);
        paramMap.put("timezone", TimeZone.getDefault().getID());
        paramMap.put("country", clidLocaleInfo.getCountry());
        
        android.util.Log.i("GCM-GCMHelper", "register params ('appflag=cmbackup"
                + "regId=" + regId
                + "&aid=" + androidId
                + "&apkversion=" + version  
                     + ")");
        // Any exception from the request gives 2, and success gives 1; register uses this to
        // decide whether to save the id.
        try {
            GcmStats.report(ServerHost.withHost("http://push.example/rpc/gcm/report"), paramMap);
            res = 1;
        } catch (Exception e) {
            android.util.Log.e("GCM-report regId exeption",""+e);
            res = 2;
        }
        return res;
    }

}
