/*
 * Hosts the user profile page in the inherited browser view and provides the native actions that
 * page triggers: avatar pick and crop, nickname and password changes, email verification and
 * logout. onPreInit chooses the first URL from the byte extra "extra_intent". onCreate calls
 * onAccountChanged, which builds the dialogs, engine client and settings and loads userInfo.
 * Requests go to BackupEngineClient with handler2 as their callback while a LoadingDialog shows,
 * and outcomes go back to the page through notifyJs under "userProfileActivity/..." keys. photoUri
 * is kept across recreation through the saved instance state, so a camera result can still be
 * found.
 */
package com.drarivik.kbackup.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.CheckinClickStat;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.AccountHelper;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.UserErrorMessages;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;

import java.io.IOException;

/**
 * 用户个人资料界面，页面由 BrowserActivity 加载
 */
public class UserProfileWithBrowserActivity extends BrowserActivity {
    /**
     * Read from "extra_intent" in onPreInit, 0 when the extra is absent, and passed to
     * WebUrlHelper to pick the first URL.
     */
    private byte intentCode = 0;

    /**
     * Filled by showLoading from onAccountChanged. It is null until then, which is why the
     * background check-in thread and onResume test it.
     */
    UserInfo userInfo;

    /**
     * Assigned at the start of onCreate; logout does nothing while it is still null.
     */
    private Context activityContext = null;

    /**
     * Shared engine client; every request started on it reports back to handler2.
     */
    private BackupEngineClient accountEngine;
    /**
     * Shown with a loading string while an engine request runs; hideLoading only posts message
     * 14006 to handler2 instead of touching it.
     */
    LoadingDialog loadingDialog2;

    /**
     * Holds the per-email red-dot flag and the time of the last verify-email request used by the
     * 60-second check.
     */
    BackupSettings userSettings;

    // 昵称
    String newNickname;

    // 记录照相保存结果的uri
    Uri photoUri;

    /**
     * The nickname and password branches close it with dismissAllowingStateLoss, so the dismissal
     * does not throw after state has been saved.
     */
    BackupPromptDialogFragment dialogFragment;
    /**
     * Created with the instance, so it already exists when onCreate and the engine callbacks use
     * it.
     */
    UserProfileWithBrowserHandler handler2 = new UserProfileWithBrowserHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code reached during the parent's setup already sees a
        // non-null context.
        this.activityContext = this;
        super.onCreate(savedInstanceState);
        // Restores the camera output URI written by onSaveInstanceState; without it, request 1 in
        // onActivityResult would have no URI to read after recreation.
        if (savedInstanceState != null) {
            Parcelable uri = savedInstanceState.getParcelable("uri_photo_value");
            if (uri != null) {
                photoUri = (Uri) uri;
            }
        }
        // Every open of the profile resets the check-in notification cancel count to 0.
        BackupSettings.getInstance(getApplicationContext()).setCheckinNotifyCancelTimes(0);

        Intent intent = getIntent();
        if (intent != null) {
            // Only a true "is_need_to_upload_setting" extra resets the engine's upload setting to
            // 0.
            if (intent.getBooleanExtra("is_need_to_upload_setting", false)) {
                BackupEngineClient.getInstance().setUploadSetting(0);
            }
        }
        // 初始化用户
        onAccountChanged(currentAccount);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getByte gives 0 for a missing key, which matches neither branch, so nothing is
            // reported; 20 reports an unchecked check-in click and 21 a checked one.
            byte extraIntent = bundle.getByte("extra_intent");

            if (20 == extraIntent) {
                CheckinClickStat.getInstance().setUncheckedClick(CheckinClickStat.stateUnchecked);
                CheckinClickStat.getInstance().report();
            } else if (21 == extraIntent) {
                CheckinClickStat.getInstance().setCheckedClick(CheckinClickStat.stateChecked);
                CheckinClickStat.getInstance().report();
            }
        }
        // 记录签到状态
        if (userInfo != null) {
            // The network check runs off the main thread; when it passes, the user's email is
            // marked as checked in once. No thread starts if userInfo is null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean networkAvailable = HttpClient2
                            .isNetworkAvailable();
                    String userEmail = userInfo.getUserEmail();
                    if (networkAvailable) {
                        BackupSettings.getInstance(UserProfileWithBrowserActivity.this)
                                .setOnceCheckedIn(userEmail, true);
                    }
                }
            }).start();
        }
        // The phone-deal refresh always runs on its own background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DealPhoneManager.getInstance(UserProfileWithBrowserActivity.this).refresh();
            }
        }).start();
    }

    /**
     * Writes photoUri under the key onCreate reads; a null URI is stored as null and skipped on
     * restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable("uri_photo_value", this.photoUri);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the inherited initialUrl from intentCode through WebUrlHelper.
     */
    @Override
    protected final void onPreInit() {
        super.onPreInit();
        intentCode = getIntent().getByteExtra("extra_intent", (byte) 0);
        // 决定初始URL
        initialUrl = WebUrlHelper.getProfileUrl(this.getApplicationContext(), intentCode);
    }

    /**
     * Each call replaces the dialog fragment, loading dialog, engine and settings references, then
     * reloads userInfo.
     */
    @Override
    protected final void onAccountChanged(AccountInfo info) {
        dialogFragment = BackupPromptDialogFragment
                .newInstance(getSupportFragmentManager());
        loadingDialog2 = new LoadingDialog(this);
        accountEngine = BackupEngineClient.getInstance();
        userSettings = BackupSettings.getInstance(KBackupApplication.mContext);
        showLoading();
    }

    /**
     * Only fetches the UserInfo instance from the application context; nothing is displayed.
     */
    public final void showLoading() {
        userInfo = UserInfo.getInstance(KBackupApplication.mContext);
    }

    public final void hideLoading() {
        handler2.sendEmptyMessage(14006);
    }

    /**
     * Only posts message 14007 to handler2.
     */
    public final void sendAvatarRefreshMessage() {
        handler2.sendEmptyMessage(14007);
    }

    /**
     * Sends the verified flag (getUserEmailVerified equals 1), the red-dot flag and the email
     * joined by "|". For example, a verified user with no red dot gives "true|false|" followed by
     * the email.
     */
    public final void reportVerifyEmailState() {
        boolean isVerified = (userInfo.getUserEmailVerified() == 1);
        boolean isRedDotShow = userSettings.isNeedShowRedDot(userInfo.getUserEmail());
        String userEmail = userInfo.getUserEmail();
        String result = isVerified + "|" + isRedDotShow + "|" + userEmail;
        notifyJs("userProfileActivity/checkVerifyEmail", result);
    }

    public final void checkEmailVerification() {
        // The red dot is cleared and the change broadcast before reporting, so the page receives
        // the cleared state.
        if (userSettings.isNeedShowRedDot(userInfo.getUserEmail())) {
            userSettings.clearRedDot(userInfo.getUserEmail());
            sendUserInfoChanged();
        }
        reportVerifyEmailState();

        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserEmail())) {
            // 没有邮箱时不处理验证邮箱操作
            return;
        }

        // Offline gives a toast and no request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortResource(UserProfileWithBrowserActivity.this, R.string.user_error_no_connection);
            return;
        }

        // 防刷：距离上次请求时间若小于60秒，不请求服务器，直接跳转认证邮箱页面
        long interval = System.currentTimeMillis()
                - userSettings.getLastApplyVerifyEmailTime();
        // Within 60000 ms of the last request, the verify page opens with no server call. For
        // example, 45 s after the last request the page opens directly, while at 61 s the engine
        // request starts and loading shows. A clock moved back gives a negative interval, which
        // also counts as recent.
        if (interval <= (60 * 1000)) {
            IntentHelper.gotoEmailVerify(this, userInfo.getUserEmail());
        } else {
            accountEngine.startBackupState(handler2);
            loadingDialog2.show(1,
                    R.string.str_loading);
        }
    }

    // -------------------------------------------------------------------
    // 头像设置

    public final void showAvatarDialog() {
        // Index 0 of set_usr_img_items opens the gallery. Any other index launches the camera and
        // stores the returned URI in photoUri for request 1.
        String[] items = getResources().getStringArray(
                R.array.set_usr_img_items);

        new AlertDialog.Builder(this).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        try {
                            // Without external storage, or if either launch throws, the user only
                            // sees the sd-card-missing toast.
                            if (StorageUtils.hasExternalStorage()) {
                                if (which == 0) {
                                    // 从图库读取
                                    ActivityUtils
                                    .pickImageFromGallery(UserProfileWithBrowserActivity.this);
                                } else {
                                    // 拍照
                                    photoUri = ActivityUtils
                                    .captureImage(UserProfileWithBrowserActivity.this);
                                }
                            } else {
                                ToastUtils.showShortResource(UserProfileWithBrowserActivity.this,
                                        R.string.user_avatar_str_sdcard_not_found);
                            }
                        } catch (Exception e) {
                            ToastUtils.showShortResource(UserProfileWithBrowserActivity.this,
                                    R.string.user_avatar_str_sdcard_not_found);
                        }
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
            // 选取相册图片
            case 0:
                // Gallery result: resultCode is not checked. A non-null data intent is enough to
                // send its URI and resolved path to the crop screen.
                if (data != null) {
                    Uri uri = data.getData();
                    String pathFromUri = BitmapUtil.getPathFromUri(this, uri);
                    ActivityUtils.openAvatarClip(UserProfileWithBrowserActivity.this, pathFromUri,
                            uri);
                }
                break;
                // 相机拍照返回
            case 1:

                // The path is resolved from photoUri or the returned intent; an empty path skips
                // cropping.
                if (resultCode == RESULT_OK) {
                    String filePath = IntentHelper.getFilePathFromIntent(this,
                            photoUri, data);
                    if (!TextUtils.isEmpty(filePath)) {
                        ActivityUtils.openAvatarClipFromBitmap(UserProfileWithBrowserActivity.this, filePath);
                    }
                }
                break;

                // 从头像编辑界面返回
            case 2:
                // A non-empty "user_bitmap" broadcasts the change and tells the page "0", and any
                // non-OK result tells it "-1". An OK result with no file sends nothing.
                if (resultCode == RESULT_OK) {
                    String avatarBitmapFile = data.getStringExtra("user_bitmap");
                    if (!TextUtils.isEmpty(avatarBitmapFile)) {
                        sendUserInfoChanged();

                        notifyJs("userProfileActivity/setUserAvatar", "0");
                    }
                } else {
                    notifyJs("userProfileActivity/setUserAvatar", "-1");
                }
                break;
                // 点击邮箱验证信息返回
                case 3:
                    // Re-sends the verify-email state after the verification screen returns.
                    reportVerifyEmailState();
                    break;

                default:
                    break;
                        }
        } catch (IOException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // statsReported is inherited; tab stat 8 is sent once per instance, not on every resume.
        if (!statsReported) {
            statsReported = true;
            TabShowStats.reportTabShow(8);
        }

        // 如果用户没有完成邮箱验证，则每次返回此界面都刷新用户个人信息
        boolean needToRefresh = userInfo == null ? false
                : userInfo.getAccountType() != 6 ? false
                        : userInfo.getUserEmailVerified() == 1 ? false
                                : NetworkUtils.isNetworkAvailable(this) ? true : false;
        // A refresh starts only when userInfo exists, the account type is 6, the email is not
        // verified (not 1) and the network is up; any other case skips it.
        if (needToRefresh) {
            accountEngine.startBackupCount(handler2);
        }
        // 重置通知栏
        Bundle bundle = getIntent().getExtras();
        boolean notifyProcessFromUser = false;
        // Entries with extra 20 or 21 keep notification 30. Every other entry, including one with
        // no extras, cancels it.
        if (bundle != null) {
            byte extraIntent = bundle.getByte("extra_intent");
            notifyProcessFromUser = 20 == extraIntent
                    || 21 == extraIntent;
        }
        if (!notifyProcessFromUser) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(30);
        }
        // 更新绑定状态
        BindStateManager.getInstance(getApplicationContext()).refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request 1020 is the nickname dialog and 1021 the password dialog, told apart by their OK
     * button ids.
     */
    @Override
    public final void onDialogResult(int requestCode, int resultCode, Bundle data) {
        super.onDialogResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1020:
            // An unchanged nickname only closes the dialog. A changed one is kept in newNickname
            // and sent to the engine. Any other result code or missing data shows the
            // no-connection toast.
            if (resultCode == R.id.btn_change_nickname_ok && data != null) {
                this.newNickname = data.getString("extra_user_new_nickname");
                String oldNickname = userInfo.getDisplayName();
                dialogFragment.dismissAllowingStateLoss();
                if (!TextUtils.equals(newNickname, oldNickname)) {
                    accountEngine.startPathQuery(newNickname, handler2);
                    loadingDialog2.show(1,
                            R.string.str_loading);
                }
            } else {
                ToastUtils.showShortResource(this, R.string.user_error_no_connection);
            }
            break;
        case 1021:
            // The three password strings go to the engine as entered. When offline, a toast shows
            // and the dialog stays open.
            if (resultCode == R.id.btn_change_password_ok && data != null) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    String oldPassword = data.getString("extra_user_old_password");
                    String newPassword = data.getString("extra_user_new_password");
                    String newPasswordRetype = data.getString("extra_user_new_password_retype");

                    dialogFragment.dismissAllowingStateLoss();
                    accountEngine.startTripleTask(oldPassword, newPassword,
                            newPasswordRetype, handler2);
                    loadingDialog2.show(1,
                            R.string.str_loading);
                } else {
                    ToastUtils.showShortResource(this, R.string.user_error_no_connection);
                }
            }
            break;

        }
    }

    /**
     * Clears the stored account, marks the logout, resets mission completion and the pay-entry
     * flag, logs out in the engine and empties the adapter cache, then opens MainActivity with
     * "is_need_to_logout". The binding and phone reset run after finish, which only schedules the
     * close.
     */
    public final void logout() {
        if (activityContext != null) {
            AccountHelper.clearAccount(activityContext);
            BackupPrefs backupPrefs = BackupPrefs
                    .getInstance(activityContext);
            backupPrefs.markLogoutBefore();
            backupPrefs.resetMissionCompletes();
            backupPrefs.setEnteredPay(false);
            // 调用接口退出登录
            BackupEngineClient.getInstance().logout();
            AdapterCache.getInstance().clearAll();
            Intent intent = new Intent(activityContext,
                    MainActivity.class);
            intent.putExtra("is_need_to_logout", true);
            startActivity(intent);
            finish();

            // 退出登录之后，把绑定的状态清除
            BindStateManager.getInstance(getApplicationContext());
            BindStateManager.setBinding(false);

            BindPhoneManager.getInstance(this)
            .reset();
        }
    }

    // 根据错误类别和错误码显示对应的提示文字
    void showErrorMessage(int category, int code) {
        // Looks up the text by category and code and shows it as a short toast.
        ToastUtils.showShortMessage(UserErrorMessages.getInstance().getErrorMessage(category, code));
    }


}
