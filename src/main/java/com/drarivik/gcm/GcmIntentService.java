/*
 * Handles incoming push intents on the IntentService worker thread and turns the messages that
 * qualify into notifications. For a gcm-typed message with a non-empty msg extra, it starts a
 * thread that reads the JSON targeting fields and tests each one with checkFlag against app state.
 * Only when every test passes does the ChecksCallback parse the display fields, report status 1
 * and show the notification. An icon URL starting with http is fetched first by IconDownloadTask
 * on the shared single-thread executor; otherwise the default icon is used at once. Each shown
 * notification is then reported through cancelNotification.
 */
package com.drarivik.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.NotificationShowInfoc;
import com.drarivik.kbackup.activity.helper.CheckinApi;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.notification.BackupNotifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService{

    /**
     * Holds the last msg extra; the callbacks work from a final copy, so a later intent
     * overwriting this field does not change a message already being processed.
     */
    String message;
    private final String pushIdKey = "pushid";

    public GcmIntentService(){
        super("GcmIntentService");
    }

    /**
     * One core thread and at most one thread, with an unbounded queue, so icon downloads run one
     * at a time in arrival order; the one-second keep-alive only affects threads beyond the core
     * size, and there are none.
     */
    static ExecutorService executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    protected void onHandleIntent(Intent intent){
        
        Bundle extras = intent.getExtras();
        com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
        String messageType = null;
        // Only the RECEIVE action sets a message type, and a RECEIVE without message_type counts
        // as an ordinary gcm message; any other action leaves the type null, so none of the
        // branches below match.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent
                .getAction())) {
            messageType = intent.getStringExtra("message_type");
            
            if (messageType == null){
                messageType = "gcm";
            }
        }

        if (extras != null && !extras.isEmpty()){
            // send_error and deleted_messages messages take no action.
            if ("send_error".equals(messageType)){

            } else if ("deleted_messages".equals(messageType)){

            } else if ("gcm"
                    .equals(messageType)){
                
                message = extras.getString("msg");
               
                // An empty or missing msg skips processing, but the extras are still logged below.
                if (!TextUtils.isEmpty(message)){
                    final String json = message;
                    ChecksCallback callback = new ChecksCallback(){

                        @Override
                        public final void onChecksPassed(){
                            try {
                                final Context applicationContext = getApplicationContext();
                                JSONObject jObj = new JSONObject(json);
                                // id, title and content are required: a missing key throws
                                // JSONException, which is swallowed, so nothing is reported or
                                // shown.
                                final int id = jObj.getInt("id");
                                final String title = "" + jObj.getString("title");
                                final String content = "" + jObj.getString("content");
                                // isNull makes a missing key or a JSON null come back as Java null
                                // instead of throwing.
                                final String pushid = !jObj.isNull(pushIdKey) ? "" + jObj.getString(pushIdKey) : null;
                                
                               
                                // The stats report and the notification bundle use an empty string
                                // when the message has no pushid.
                                String pushIdTmp = pushid != null?pushid:"";
                                
                                GcmStats.report(GcmRegistrar.regId ,pushIdTmp +"", "1");
                                
                                final String url = !jObj.isNull("url") ? "" + jObj.getString("url") : null;
                                final String iconUrl = !jObj.isNull("icon_url") ? "" + jObj.getString("icon_url") : null;
                                final String packageName = !jObj.isNull("package_name") ? ""
                                        + jObj.getString("package_name") : null;
    
                                final Bundle notificationBundle = new Bundle();
                                notificationBundle.putInt("id", id);
                                notificationBundle.putString("title", title);
                                notificationBundle.putString("content", content);
                                notificationBundle.putString("url", url);
                                notificationBundle.putString("packageName", packageName);
                                notificationBundle.putString("pushid", pushIdTmp);
                                // The check ignores case, so an https icon URL also starts a
                                // download; a null URL or any other scheme shows the default icon
                                // immediately.
                                if (iconUrl == null || !iconUrl.toLowerCase().startsWith("http")) {
                                    BackupNotifier.showPushNotification(applicationContext, notificationBundle, null);
                                    cancelNotification(1, id);
                                    KLog.info(KLogFeature.toulan, "send gcm notification with default icon");
                                } else {
                                    // Posting to the main looper means the AsyncTask is created
                                    // and executed on the main thread, so its onPostExecute, and
                                    // with it the notification, also runs there.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable(){
    
                                        @Override
                                        public void run(){
                                            IconDownloadTask iconDownloadTask = new IconDownloadTask(
                                                    GcmIntentService.this, iconUrl);
                                            iconDownloadTask.setListener(new BitmapCallback(){
    
                                                @Override
                                                public final void onBitmapLoaded(Bitmap bitmap){
                                                    // A failed download gives a null bitmap, which is
                                                    // the same value the default-icon path passes, so
                                                    // the notification is still shown.
                                                    BackupNotifier.showPushNotification(applicationContext,
                                                            notificationBundle, bitmap);
                                                    cancelNotification(1, notificationBundle.getInt("id"));
                                                    KLog.info(KLogFeature.toulan, "send gcm notification with download icon url = "+url);
                                                }
                                            });
                                            iconDownloadTask.execute();
                                        }
                                    });
                                }
                               
                            } catch (JSONException e) {
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    };
                    // Reads the targeting fields from the same JSON; each flag defaults to 1,
                    // which always passes, and package_name_1 defaults to an empty string.
                    final Runnable gcmChecker = new Runnable(){
                        @Override
                        public final void run(){
                            String packageName1 = "";
                            int payment_type = 1, is_login = 1, is_checkin = 1;
                            try {
                                JSONObject jObj = new JSONObject(json);
                                // A missing id throws here and skips the remaining fields, leaving
                                // every flag at 1; the checks still run, and the callback then
                                // fails on the same missing id and shows nothing.
                                jObj.getInt("id");
                                if (!jObj.isNull("package_name")) {
                                    jObj.getString("package_name");
                                }
                                packageName1 = !jObj.isNull("package_name_1") ? jObj
                                        .getString("package_name_1") : "";
                                // Each flag has its own try, so a value that is not an int keeps
                                // its default of 1 without losing the other flags.
                                try {
                                    payment_type = jObj.isNull("payment_type") ? payment_type : jObj
                                            .getInt("payment_type");
                                } catch (Exception e) {
                                }
                                try {
                                    is_login = jObj.isNull("is_login") ? is_login : jObj
                                            .getInt("is_login");
                                } catch (Exception e) {
                                }
                                try {
                                    is_checkin = jObj.isNull("is_checkin") ? is_checkin : jObj
                                            .getInt("is_checkin");
                                } catch (Exception e) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            boolean installed = BackupNotifier.isPackageInstalled(
                                    getApplicationContext(), packageName1);
                            // Shown only if package_name_1 is not installed and each flag agrees
                            // with its state: payment_type with the paid status, is_login with
                            // BackupEngineClient.isBusy, and is_checkin with having checked in.
                            // Example: is_checkin = 3 on a device that has checked in gives
                            // checkFlag(3, true) = false, so the message is dropped, and the &&
                            // chain makes no further calls after the first false.
                            boolean matchRes = !installed
                                    && checkFlag(payment_type, UserInfo
                                            .getInstance(getApplicationContext()).isPaid())
                                    && checkFlag(is_login, BackupEngineClient.getInstance()
                                            .isBusy())
                                    && checkFlag(is_checkin, !CheckinApi.isNeverCheckedIn());
                            if (matchRes) {
                                try {
                                    // The callback runs on this checker thread, not on the
                                    // IntentService worker.
                                    callback.onChecksPassed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    // onHandleIntent returns without waiting for this thread, so the IntentService
                    // can stop itself while the checks are still running.
                    new Thread(gcmChecker).start();
                }
                Log.i("GCM-GcmIntentService", "Received: " + extras.toString());

            }
        }
    }
    
    

    /**
     * checkFlag:校验标志位，1：总是通过，2：与传入值一致，3：与传入值相反，其他：不通过
     * 
     * @param flag 标志位
     * @param value 传进来的boolean值
     * @return 是否符合条件
     */
    
    public static boolean checkFlag(int flag, boolean value) {
        // The order of cases does not matter here; default covers 0, negative numbers and anything
        // above 3. Example: checkFlag(2, true) is true, checkFlag(3, true) is false and
        // checkFlag(7, true) is false.
        switch(flag) {
            case 2:
                break;
            default:
                value = false;
                break;
            case 1:
                value = true;
                break;
            case 3:
                if(value){
                    value = false;
                }else{
                    value = true;
                }
                break;

        }
        return value;
    }
    
    private static void cancelNotification(int type, int id) {
        // Reports a show count of 1 for the given notification id; it is called right after each
        // push notification is displayed.
        NotificationShowInfoc instance = NotificationShowInfoc.getInstance();
        instance.setNotificationId(id);
        instance.setShowCount(1);
        instance.report();
        
    }

}
