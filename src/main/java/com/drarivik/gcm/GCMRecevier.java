/*
 * Receives broadcasts that either come from a push notification or carry an incoming push message.
 * Intents with a nonzero notify_id extra are notification events: the remove_notify action reports
 * status 3 for the push id, and any other action launches the wrapped realIntent and reports the
 * click with status 2. All other intents are readdressed to GcmIntentService, which parses and
 * shows the message.
 */
package com.drarivik.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kbackup.BmKInfoc.NotifyClickInfoc;

public class GCMRecevier extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // A notify_id of 0, which is also the default when the extra is absent, sends the intent
        // down the incoming-message path instead.
        if (intent != null && intent.getIntExtra("notify_id", 0) != 0){
            final int notifyId = intent.getIntExtra("notify_id", 0);
            
            //deleted push message
            String pushId = intent.getStringExtra("pushid");
            if (intent.getAction() != null && intent.getAction().equals("remove_notify")) {
                
                // A missing pushid is null here, and the string concatenation turns it into the
                // text "null".
                GcmStats.report(GcmRegistrar.regId ,pushId +"","3");
                
            } else {
                Intent mIntent = (Intent) intent.getParcelableExtra("realIntent");
                //监控点击情况
                if (notifyId == 15){
                    // Notification id 15 sets the static GcmRegistrar.notifyFlag before the
                    // wrapped intent is checked.
                    GcmRegistrar.notifyFlag = true;
                }
                // Without a realIntent extra, nothing is launched and no click is reported.
                if (mIntent != null){
                    context.startActivity(mIntent);
                    NotifyClickInfoc instance = NotifyClickInfoc.getInstance();
                    instance.setClickFlag();
                    instance.setNotificationId(notifyId);
                    instance.report();
                    GcmStats.report(GcmRegistrar.regId ,pushId +"","2");
                }
                
            }
            
        } else {
            // The same intent, extras included, is sent on as an explicit service intent.
            intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
            context.startService(intent);
       
        }
        
         
    }
    
    

}
