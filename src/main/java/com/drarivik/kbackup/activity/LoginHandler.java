/*
 * Handles the outcomes of login and registration on the main thread. Message 7005 carries a login
 * result and 7006 a registration result. Messages 11001 and 11003 start an engine login with this
 * handler as the target, and 11002 and 11004 repackage a social sign-in failure into a 7005
 * message. On success the handler reports a result code and elapsed time, dismisses the loading
 * dialog and opens the next screen; on failure it reports, dismisses and shows a toast. The
 * setters should be called before a flow starts, because durations are measured from startTime and
 * registTime and the reported codes depend on loginType and sourceType.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.LoginInfoc;
import com.drarivik.kbackup.BmKInfoc.RegisterResultReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.UserErrorMessages;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;

public final class LoginHandler extends CacheClearHandler {
    /**
     * Time from System.currentTimeMillis() when login began; every login report, and the
     * registration failure report, measures its duration from it.
     */
    private long startTime = 0;
    /**
     * Start time of registration, used only for the duration reported on a successful
     * registration.
     */
    private long registTime = 0;
    /**
     * Picks the success result code: 0 gives 1, 1 gives 0, 2 gives 2, 4 gives 35, and any other
     * value gives 0. On failure it is passed to LoginInfoc.resultCode instead.
     */
    private int loginType = 0;
    /**
     * Passed unchanged with each login report.
     */
    private byte sourceType = 0;
    /**
     * Shared engine instance; the social sign-in cases call its login with this handler.
     */
    private BackupEngineClient accountEngine;
    private Activity activity;
    private LoadingDialog loadingView;
    
    public LoginHandler(final Activity activity, final LoadingDialog loadingView) {
        this.activity = activity;
        accountEngine = BackupEngineClient.getInstance();
        this.loadingView = loadingView;
        
        startTime = 0;
        registTime = 0;
        loginType = 0;
        sourceType = 0;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setRegistTime(final long registTime) {
        this.registTime = registTime;
    }

    public void setLoginType(final int loginType) {
        this.loginType = loginType;
    }

    public void setSourceType(final byte sourceType) {
        this.sourceType = sourceType;
    }


    @Override
    public void handleMessage(Message msg) {
        // The base handler sees each message before the switch below.
        super.handleMessage(msg);
        
        switch (msg.what) {
            case 7005: {
                // 登录
                Bundle data = msg.getData();
                // A missing bundle or a missing "errCode" key leaves -1, which takes the failure
                // branch.
                int errCode = -1;
                if (data != null) {
                    errCode = data.getInt("errCode", -1);
                }
                if (errCode == 0) {
                    // login type 0 keeps result type 1
                    int stat = 1;
                    // Example: with loginType 4 the code is 35, and the stored user is also marked
                    // as a mobile login before the report goes out.
                    if (loginType == 2) {
                        stat = 2;
                    } else if (loginType == 1) {
                        stat = 0;
                    } else if (loginType == 4) {
                        stat = 35;
                        UserInfo.getInstance(KBackupApplication.mContext)
                            .setMobileLogin();
                    } else if (loginType != 0) {
                        stat = 0;
                    }
                    
                    // Elapsed milliseconds since startTime are cast to int for the report.
                    LoginInfoc.reportLogin((byte) stat,
                            (int) (System.currentTimeMillis() - startTime),
                            sourceType);

                    loadingView.dismiss();
                    
                    UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
                    // New users, or users whose space changed, see the space tip screen first; all
                    // others go straight to MainActivity.
                    if (userInfo.isSpaceChanged() || userInfo.isNewUser()) {
                        IntentHelper.startActivity(activity, UserSpaceTipActivity.class);
                    } else {
                        IntentHelper.startActivity(activity, MainActivity.class);
                    }
                    
                    // Drops every cached adapter entry once login succeeds.
                    AdapterCache.getInstance().clearAll();
                    
                    Intent intent1 = new Intent();
                    // Sent after the next activity is started, so receivers registered for this
                    // action learn that login finished.
                    intent1.setAction("action_login_finish");
                    activity.sendBroadcast(intent1);
                    KLog.info(KLog.KLogFeature.login, "=================login success resultType = " + stat + " =================");
                } else {
                    // The failure report code is derived from both the error code and the login
                    // type.
                    byte stat = LoginInfoc.resultCode(errCode, loginType);
                    
                    LoginInfoc.reportLogin(stat,
                            (int) (System.currentTimeMillis() - startTime),
                            sourceType);

                    loadingView.dismiss();
                    // The default text is kept when there is no bundle or the account type matches
                    // none of the checks below.
                    String errorStr = UserErrorMessages.getInstance()
                            .getUnknownMessage();
                    
                    if (data != null ) {
                        // Read without a default, so a missing key gives 0. Example: a failure
                        // built by case 11004 has accountType 1 and takes its text from category
                        // 4.
                        int errCode2 = data.getInt("errCode");
                        int accountType = data.getInt("accountType");
                        if (6 == accountType) {
                            errorStr = UserErrorMessages.getInstance()
                                    .getErrorMessage(0, errCode2);
                        } else if (1 == accountType || 5 == accountType || 2 == accountType) {
                            errorStr = UserErrorMessages.getInstance()
                                    .getErrorMessage(
                                            4,
                                            errCode2);
                        }
                    }
                    
                    ToastUtils.showShortMessage(errorStr);
                    KLog.error(KLog.KLogFeature.login, "errorcode = " + errCode);
                }
                break;
            }
            case 7006: {
                // The dialog is dismissed before the result is checked, so it closes for both
                // outcomes.
                loadingView.dismiss();
                // The error code comes from the base class's parseMsgData; 0 means success.
                final int errCode = parseMsgData(msg);
                if (errCode == 0) {
                    reportStat((byte) 0, (int) (System.currentTimeMillis() - registTime));
                    // Detaches the engine's event handler once registration has succeeded.
                    accountEngine.setEventHandler(null);
                    
                    // 注册时， 重设开关
                    BackupSwitches.resetSwitches();
                    // 同时设置动态音频默认显示new
                    AppConfig.getInstance(KBackupApplication.mContext).setMusicNewItem(true);
                    KLog.info(KLog.KLogFeature.regist, "========== acme regist end ==========");

                    IntentHelper.startActivity(activity, UserSpaceTipActivity.class);
                } else {
                    // Maps the engine error to a report code; this duration is measured from
                    // startTime, not registTime.
                    int stat = RegisterResultReport.mapErrorCode(errCode);

                    reportStat((byte) stat,
                            (int) (System.currentTimeMillis() - startTime));

                    // Registration errors use message category 1.
                    final String errorMsg = UserErrorMessages.getInstance()
                            .getErrorMessage(1, errCode);
                    ToastUtils.showShortMessage(errorMsg);
                    KLog.error(KLog.KLogFeature.regist, " acme regist errorcode = " + errCode);
                }
                break;
            }
            case 11001: {
                loadingView.dismiss();
                // The dialog is dismissed and then shown again through 8001. That message carries
                // no "msg", so it falls back to R.string.str_loading while the engine login runs.
                sendEmptyMessage(8001);
                Bundle data = msg.getData();
                String name = null;
                String icon = null;
                String token = null;
                // Without a bundle, the name, token and icon are passed to the engine as null.
                if (data != null) {
                    name = data.getString("facebook_username");
                    token = data.getString("facebook_accesstoken");
                    icon = data.getString("facebook_user_face");
                }
                // Code 24 is reported before the engine login starts; the Google path in 11003
                // reports 23.
                LoginInfoc.reportLogin((byte) 24,
                        (int) (System.currentTimeMillis() - startTime),
                        sourceType);
                // Account type 2 with the Facebook credentials; replies are addressed to this
                // handler.
                accountEngine.login(name, token, icon, "",
                        2, this);
                break;
            }
            case 11002: {
                Bundle data = msg.getData();
                // If the message has no bundle, "errCode" is never put, so case 7005 reads -1 and
                // reports a failure whose errCode2 is 0.
                Bundle resultBuf = new Bundle();
                if (data != null) {
                    int errCode = data.getInt("login_err_code", -1);
                    resultBuf.putInt("errCode", errCode);
                }
                resultBuf.putInt("accountType", 2);

                Message message = obtainMessage(7005);
                message.setData(resultBuf);
                // Reposting as 7005 lets the failure reuse the same reporting, dialog and toast
                // logic.
                sendMessage(message);
                break;
            }
            case 11003: {
                Bundle data = msg.getData();
                String name = null;
                String token = null;
                if (data != null) {
                    name = data.getString("google_email");
                    token = data.getString("google_accesstoken");
                }
                LoginInfoc.reportLogin((byte) 23,
                        (int) (System.currentTimeMillis() - startTime),
                        sourceType);
                // Account type 1 with no icon.
                accountEngine.login(name, token, null, "",
                        1, this);
                break;
            }
            case 11004: {
                Bundle data = msg.getData();
                Bundle resultBuf = new Bundle();
                if (data != null) {
                    int errCode = data.getInt("login_err_code", -1);
                    resultBuf.putInt("errCode", errCode);
                }
                resultBuf.putInt("accountType", 1);

                Message message = obtainMessage(7005);
                message.setData(resultBuf);
                sendMessage(message);
                break;
            }
            case 8001: {
                Bundle data = msg.getData();
                String desc = null;
                if (data != null) {
                    desc = data.getString("msg");
                }
                // A null or empty "msg" falls back to the default loading string.
                if (desc == null || desc.isEmpty()) {
                    loadingView.show(1,
                            R.string.str_loading);
                } else {
                    loadingView.show(1, desc);
                }
                break;
            }
        }
    }

    /**
     * 上报注册结果
     * 
     * @param stat 错误码id
     * @param during 注册时间
     */
    private static void reportStat(final byte stat, final int during) {
        // The result and time are set on the shared report instance, and both must be set before
        // report() sends it.
        RegisterResultReport registerResultReport = RegisterResultReport.getInstance();
        registerResultReport.setRegisterResult(stat);
        registerResultReport.setRegisterTime(during);
        registerResultReport.report();
    }
}
