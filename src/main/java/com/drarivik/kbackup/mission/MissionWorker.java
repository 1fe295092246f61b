/*
 * Runs mission requests off the caller's thread and reports each outcome through the Handler given
 * at construction. Each public call starts a new Thread that calls the shared MissionTransfer
 * synchronously, then hands the returned MissionError and result to postListResult or
 * postCompleteResult. Those pick a message code from errorType: 1003 or 1005 for the mission list,
 * 1002 or 1004 for commands, with the error or the payload as obj. Calls are not serialized, so
 * overlapping requests use the one transfer object at the same time.
 */
package com.drarivik.kbackup.mission;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MissionWorker {
    /*========================================================================
    ==           内部成员变量
    ========================================================================*/
    MissionTransfer transfer = null;
    /**
     * Receives every result message; messages are queued to this Handler, so results are handled
     * on its Looper's thread, not on the worker thread that produced them.
     */
    private Handler handler = null;

    /*========================================================================
    ==           构造函数
    ========================================================================*/
    public MissionWorker(Handler outHandler) {
        handler = outHandler;
        // Created once per worker with the application context and reused by every request thread
        // this worker starts.
        transfer= new MissionTransfer(KBackupApplication.mContext);
    }

    /*========================================================================
    ==           对外调用的接口函数
    ========================================================================*/
    // 获取任务列表
    public void fetchMissionList() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Starts empty and is passed to getMissionList; on success this same list object
                // is sent as the message obj, with whatever the call left in it.
                ArrayList<MissionProgress> progressList =  new ArrayList<MissionProgress>();
                MissionError error =transfer.getMissionList(progressList);
                MissionWorker.this.postListResult(error, progressList);
              }
          };
          thread.start();
    }

    // 发送邮件
    public void sendMailReport(final Set<String> mailList) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                Context context = KBackupApplication.mContext;
                JSONArray mailset = new JSONArray(mailList);
                UserInfo user = UserInfo.getInstance(context);
                JSONObject jsonStr = new JSONObject();
                MissionTransfer.MissionCompleteInfo info= new MissionTransfer.MissionCompleteInfo();

                // If building the JSON throws, content stays null and command 3 is still sent with
                // a null body.
                String content = null;
                try {
                    jsonStr.put("ename", user.getDisplayOrAccountName());
                    AccountInfo locale = BackupSettings.getInstance(context).loadLocale(context);
                    String currLang = locale.getLanguage();
                    // Empty language falls back to AccountInfo.DEFAULT_LANGUAGE. Chinese and
                    // Portuguese send "r" plus the country instead, e.g. zh/TW gives "rtw" and
                    // pt/BR gives "rbr". Any other language is sent as its own code.
                    if(TextUtils.isEmpty(currLang)) {
                        currLang = AccountInfo.DEFAULT_LANGUAGE;
                    } else if (currLang.equalsIgnoreCase("zh")) {
                        String currCountry = locale.getCountry();
                        currLang = "r" + currCountry;
                    } else if (currLang.equalsIgnoreCase("pt")) {
                        String currCountry = locale.getCountry();
                        currLang = "r" + currCountry;
                    }

                    // Locale.US keeps lowercasing independent of the device's default locale, so
                    // "EN" becomes "en" on every device.
                    jsonStr.put("lang", currLang.toLowerCase(Locale.US));
                    jsonStr.put("mail_list", mailset);
                    content = jsonStr.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Command 3 carries the JSON body; info is passed in empty and becomes the success
                // payload.
                MissionError error =transfer.executeCommand(3, content, info);
                MissionWorker.this.postCompleteResult(error, info);
              }
          };
          thread.start();
    }

    // 启动任务（参数未使用，固定以命令 2 执行）
    public void runMissionTask(int runMode) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                MissionTransfer.MissionCompleteInfo info= new MissionTransfer.MissionCompleteInfo();
                // Command 2 is sent with no body.
                MissionError error =transfer.executeCommand(2, null, info);
                MissionWorker.this.postCompleteResult(error, info);
              }
          };
          thread.start();
    }

    /*========================================================================
    ==           内部函数操作
    ========================================================================*/
    // 向消息总理投递结果
    protected final void postCompleteResult(MissionError error, MissionTransfer.MissionCompleteInfo info) {
        Message message;
        // Any nonzero errorType counts as failure and posts 1002 with the MissionError; only 0
        // posts 1004 with info.
        if (error.errorType != 0) {
            message = Message.obtain();
            message.what = 1002; // 任务完成失败
            message.obj = error;
            handler.sendMessage(message);
        } else {
            message = Message.obtain();
            message.what = 1004; // 任务完成成功
            message.obj = info;
            handler.sendMessage(message);
        }
    }

    // 向消息总理投递结果
    protected final void postListResult(MissionError error, List<MissionProgress> progressList) {
        Message message;
        // Same rule as postCompleteResult: nonzero errorType posts 1003 with the error, 0 posts
        // 1005 with the list.
        if (error.errorType != 0) {
            message = Message.obtain();
            message.what = 1003; // 任务列表获取失败
            message.obj = error;
            handler.sendMessage(message);
        } else {
            message = Message.obtain();
            message.what = 1005; // 任务列表获取成功
            message.obj = progressList;
            handler.sendMessage(message);
        }
    }

}
