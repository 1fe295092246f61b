/*
 * Base for the user account screens: on creation it binds the backup engine service if it is not
 * bound yet and registers a receiver for the "action_login_finish" broadcast, which
 * sendLoginFinishBroadcast sends and onDestroy unregisters.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.drarivik.kbackup.engine.BackupEngineClient;

public class UserBaseActivity extends BaseActivity {

    private UserBaseFinishReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动备份引擎
        BackupEngineClient engine = BackupEngineClient.getInstance();
        if (!engine.isServiceBound()) {
            engine.bindToService(new Handler());
        }

        loginReceiver = new UserBaseFinishReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login_finish");
        registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check and reset keep unregisterReceiver to one call per registration.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    protected final void sendLoginFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action_login_finish");
        sendBroadcast(intent);
    }

}
