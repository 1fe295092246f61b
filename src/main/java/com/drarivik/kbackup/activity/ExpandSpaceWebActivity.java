/*
 * Hosts the web page for buying more storage and links its JavaScript bridge calls to native
 * login, reporting and closing. initHelper reads the launch extras and sets up the system-dialog
 * watcher, and initWebView lays a loading overlay that page-finish or an error hides. Bridge URLs
 * feed handleLoginRedirect and recordQualityEvent; a login goes through the handler and
 * WalletTokenHelper to onAccessTokenReceived, which opens an external browser and sets the
 * paying-in-Google pref that onResume later clears. finish works as a small state machine over
 * isLoading, shouldShowCheckin and finishRequested, and only its last branch sends the timing
 * summary and really closes.
 */
package com.drarivik.kbackup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.LoadingWebReporter;
import com.drarivik.kbackup.BmKInfoc.PayFreeSpaceInfoc;
import com.drarivik.kbackup.BmKInfoc.PayResultInfoc;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.DialogCloseListener;
import com.drarivik.kbackup.activity.helper.SystemDialogWatcher;
import com.drarivik.kbackup.activity.helper.WalletTokenHelper;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.activity.web.BaseWebViewClient;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.net.URLEncoder;

public class ExpandSpaceWebActivity extends CMWebViewActivity implements DialogCloseListener {
    /** "extra_intent" of the add-space buttons on the main page's result card, large and small. */
    public static final byte INTENT_TYPE_RESULT = 9;
    public static final byte INTENT_TYPE_RESULT_SMALL = 10;

    /**
     * Entry point from the "extra_intent" extra; every PayResultInfoc report made here stamps it
     * as the page resource.
     */
    private byte entryType;
    /**
     * Set by handleLoginRedirect and appended as is to the login URL in onAccessTokenReceived.
     */
    String redirectUrl = "";
    ExpandSpaceWebHandler handler = new ExpandSpaceWebHandler(this, (byte) 0);
    private LoadingDialog loadingDialog = null;
    /**
     * When false, onBackPressed does nothing at all, not even recording the exit type.
     */
    private boolean canGoBack = true;
    /**
     * True from startLogin until onCheckinDone; while true, finish only shows the loading overlay
     * and returns.
     */
    private boolean isLoading = false;
    /**
     * Remembers that a close was attempted during a login so onCheckinDone can repeat it.
     */
    private boolean finishRequested = false;
    boolean shouldShowCheckin = true;
    private int iconId = 0;
    /**
     * Timestamps in milliseconds; 0 means "not yet seen", and recordQualityEvent keeps only the
     * first value of each marker.
     */
    private long clickTime = 0L;
    private long startTime = 0L;
    private long frameTime = 0L;
    private long appTime = 0L;
    private long okTime = 0L;
    /**
     * 1 after a back press, 3 after the system dialog closes, otherwise 0.
     */
    byte exitType = 0;
    private String backUrl = "";
    /**
     * 0 means no page type has been parsed yet, which lets a later page_type URL still set it.
     */
    private byte pageType = 0;
    private View loadingView = null;
    private SystemDialogWatcher lifecycleHelper;

    /**
     * A null bundle or empty token becomes failure 3 (detail 200008, reason "false"); when
     * openExternal returns false it becomes failure 5 ("nobrowser", 200009).
     */
    void onAccessTokenReceived(Bundle bundle) {
        if (bundle == null) {
            reportLoginFailure(3);
        } else {
            String token = bundle.getString("AccessToken");
            if (TextUtils.isEmpty(token)) {
                reportLoginFailure(3);
            } else {
                notifyLoginRedirect("true");
                // Set before the browser opens so that the next onResume, on return, calls
                // window.onBackCMB once and clears the flag.
                BackupPrefs.getInstance(this).setPayingInGoogle(true);
                if (openExternal(WebUrlHelper.getLoginUrl() + "?token=" + token + "&redirecturl="
                        + redirectUrl)) {
                    reportEvent((byte) 21, (byte) 7, 0);
                } else {
                    reportLoginFailure(5);
                }
            }
        }
    }

    void handleLoginRedirect(String url) {
        // The redirect target follows the bridge prefix; it may be missing
        String[] parts = url.split("jsbridge://loginRedirect/");
        redirectUrl = parts.length > 1 ? parts[1] : "";
        if (!TextUtils.isEmpty(redirectUrl)) {
            handler.sendEmptyMessage(120001);
        } else {
            // An empty target goes to the handler as message 120003 with arg1 4 instead of 120001.
            Message message = handler.obtainMessage();
            message.what = 120003;
            message.arg1 = 4;
            handler.sendMessage(message);
        }
    }

    void requestAccessToken() {
        // Offline gives failure 1: reason "offline" with the default detail 200007.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            reportLoginFailure(1);
        } else {
            // The token arrives later through the handler, not as a return value.
            new WalletTokenHelper().fetchTokenAsync(handler, requestParams.getEmail(), requestParams.getSource(), requestParams.getToken());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupPrefs.getInstance(this).setEnteredPay(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, paired with unregister in onPause.
        lifecycleHelper.register();
        if (BackupPrefs.getInstance(this).isPayingInGoogle()) {
            reportEvent((byte) 23, (byte) 10, 0);
            loadUrl("javascript:window.onBackCMB()");
            BackupPrefs.getInstance(this).setPayingInGoogle(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.unregister();
    }

    @Override
    protected final void initHelper() {
        super.initHelper();
        if (HttpClient2.isTestServer()) {
            KLog.debug(KLogFeature.pay, "in test mode");
        }
        Intent intent = getIntent();
        // The launch intent must carry extras; getExtras() returns null otherwise and this call
        // throws.
        entryType = intent.getExtras().getByte("extra_intent");
        iconId = intent.getExtras().getInt("extra_intent_icon_id");
        clickTime = intent.getExtras().getLong("extra_intent_click_et");
        // getLong returns 0 when the caller passed no click time, so the open time stands in for
        // it.
        if (0 == clickTime) {
            clickTime = System.currentTimeMillis();
        }
        PayResultInfoc payResultInfoc = PayResultInfoc.getInstance();
        payResultInfoc.setPayAction((byte) 12);
        payResultInfoc.setPageResource(entryType);
        payResultInfoc.report();
        // onResume and onPause dereference lifecycleHelper, so it has to exist before the first
        // resume.
        lifecycleHelper = new SystemDialogWatcher(this);
        lifecycleHelper.setListener(this);
    }

    @Override
    protected final void initWebView() {
        super.initWebView();
        ViewGroup rootView = (ViewGroup) findViewById(R.id.webview_main_id);
        // Added last to the root so it draws over the web view; createWebView hides it again.
        loadingView = new View(this);
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundResource(R.color.webview_loading_bg_color);
        rootView.addView(loadingView);

        loadingDialog = new LoadingDialog(this);
        showLoading();

        // Being offline is only reported as action 25; nothing here stops the page load.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            KLog.error(KLogFeature.pay, "network unable");
            reportAction((byte) 25);
        }
    }

    @Override
    protected final RequestParams createParams() {
        byte entry = getIntent().getExtras().getByte("extra_intent");
        UserInfo userInfo = UserInfo.getInstance(this);
        String userId = userInfo.getAccountName();
        String accessToken = userInfo.getToken();
        String loginType;
        // Unlisted account types fall back to "other".
        switch (userInfo.getAccountType()) {
            case 1:
                loginType = "google";
                break;
            case 2:
                loginType = "fackbook";
                break;
            case 6:
                loginType = "inner";
                break;
            default:
                loginType = "other";
                break;
        }
        String deviceId = DeviceUtils.getDeviceId(this);
        return new RequestParams(this, accessToken, userId, "cmb", loginType, deviceId, String.valueOf(entry));
    }

    @Override
    protected final void onWebError(WebView view, int errorCode, String description, String failingUrl) {
        super.onWebError(view, errorCode, description, failingUrl);
        KLog.error(KLogFeature.pay, "received error = " + errorCode);
        // Reports action 26, then hides the overlay so the error page is visible.
        reportAction((byte) 26);
        createWebView();
    }

    public final void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    @Override
    protected final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Despite its name, createWebView only dismisses the loading dialog and hides the overlay.
        createWebView();
        BackupPrefs.getInstance(this).markPreloadPayWebview();
    }

    /**
     * Keeps the first time each marker URL arrives. For ".../page_type/3" the suffix parses to 3;
     * a non-numeric or out-of-byte-range suffix throws, is logged, and leaves 0 so a later URL can
     * retry.
     */
    public final void recordQualityEvent(String url) {
        if (url.contains("jsbridge://report/quality/frame_et")) {
            if (frameTime == 0L) {
                frameTime = System.currentTimeMillis();
            }
        } else if (url.contains("jsbridge://report/quality/app_et")) {
            if (appTime == 0L) {
                appTime = System.currentTimeMillis();
            }
        } else if (url.contains("jsbridge://report/quality/ok_et")) {
            if (okTime == 0L) {
                okTime = System.currentTimeMillis();
            }
        } else if (url.contains("jsbridge://report/quality/page_type/") && pageType == 0) {
            try {
                pageType = Byte.valueOf(url.substring("jsbridge://report/quality/page_type/".length(), url.length()));
            } catch (Exception e) {
                KLog.error(KLogFeature.alone, "pageTypeUrl Exception : " + e.getMessage());
                pageType = 0;
            }
        }
    }

    void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingDialog.show(1, R.string.pay_webview_loading_plans);
    }

    /**
     * Shared by page-finish and web-error paths to end the loading state begun in showLoading.
     */
    public final void createWebView() {
        loadingDialog.dismiss();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sets isLoading, which holds finish back until onCheckinDone clears it.
     */
    public final void startLogin() {
        UserInfo.getInstance(this).setGoogleWalletPayOut(false);
        isLoading = true;
        WebUrlHelper.initEngine(handler);
    }

    @Override
    public void onBackPressed() {
        String url = currentUrl();
        // Only the first URL seen at exit is kept by saveBackUrl, so a later system-dialog close
        // does not overwrite it.
        if (canGoBack) {
            exitType = 1;
            saveBackUrl(url);
            super.onBackPressed();
        }
    }

    final void saveBackUrl(String url) {
        if (TextUtils.isEmpty(backUrl)) {
            backUrl = url;
        }
    }

    /**
     * Always reported as action 13 with the code as fail remark, e.g. 25 for offline at start or
     * 26 for a web error.
     */
    public final void reportAction(byte action) {
        PayResultInfoc payResultInfoc = PayResultInfoc.getInstance();
        payResultInfoc.setPageResource(entryType);
        payResultInfoc.setPayAction((byte) 13);
        payResultInfoc.setFailRemark((int) action);
        payResultInfoc.report();
    }

    /**
     * Default reason "false" with detail 200007; code 3 gives 200008, 1 gives "offline", 4 gives
     * 200005, 5 gives "nobrowser" with 200009. Each is reported as action 21, state 8, and passed
     * to the page.
     */
    public final void reportLoginFailure(int event) {
        String reason = "false";
        int detail = 200007;
        if (event == 3) {
            detail = 200008;
        } else if (event == 1) {
            reason = "offline";
        } else if (event == 4) {
            detail = 200005;
        } else if (event == 5) {
            reason = "nobrowser";
            detail = 200009;
        }
        reportEvent((byte) 21, (byte) 8, detail);
        notifyLoginRedirect(reason);
    }

    final void notifyLoginRedirect(String event) {
        // The value sits inside single quotes in the script; callers here pass only fixed words
        // such as "true", "false", "offline" or "nobrowser".
        loadUrl("javascript:window.onLoginRedirect('" + event + "')");
    }

    private void reportEvent(byte action, byte state, int remark) {
        // The reporter is a shared instance, so every field is set before report to avoid sending
        // values left by another caller.
        PayResultInfoc payResultInfoc = PayResultInfoc.getInstance();
        payResultInfoc.setActionResult(state);
        payResultInfoc.setFailRemark(remark);
        payResultInfoc.setPayAction(action);
        payResultInfoc.setPageResource(entryType);
        payResultInfoc.report();
    }

    @Override
    protected final String getAppKey() {
        getApplicationContext();
        return WebUrlHelper.getBaseUrl();
    }

    @Override
    protected final String getInitialUrl() {
        return WebUrlHelper.getPayUrl(getApplicationContext(), iconId, entryType);
    }

    @Override
    protected final void onBeforeLoad() {
        super.onBeforeLoad();
        // Marks when loading began; reportSummary sends it as the load time.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected final void onSetup() {
    }

    // While a login is running the loading view stays; the check-in prompt is offered once before closing
    @Override
    public void finish() {
        // Set on every call so a close asked for during a login is remembered.
        finishRequested = true;
        // During a login, closing only brings back the overlay; onCheckinDone calls finish again
        // afterwards.
        if (isLoading) {
            showLoading();
        } else if (shouldShowCheckin) {
            shouldShowCheckin = false;
            String userEmail = UserInfo.getInstance(KBackupApplication.mContext).getUserEmail();
            if (BackupSettings.getInstance(KBackupApplication.mContext).isCheckInRedDotShown(userEmail)) {
                AliDialogBuilder builder = new AliDialogBuilder(this);
                builder.setMessage(getString(R.string.browser_pay_alert_checkin_title));
                builder.setTitle(getString(R.string.browser_pay_alert_checkin_des));
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setPositiveButton(R.string.browser_pay_alert_checkin_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userEmail = UserInfo.getInstance(KBackupApplication.mContext).getUserEmail();
                        BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
                        // Clears the red dot before opening the profile page with entry code 15.
                        settings.setCheckInRedDot(userEmail, false);
                        Intent intent = new Intent(ExpandSpaceWebActivity.this, UserProfileWithBrowserActivity.class);
                        intent.putExtra("extra_intent", (byte) 15);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.show();
            } else {
                // No red dot: the second call drops straight to the summary branch.
                finish();
            }
        } else {
            reportSummary();
            super.finish();
        }
    }

    private void reportSummary() {
        LoadingWebReporter info = LoadingWebReporter.getInstance();
        info.setClickTime(clickTime);
        info.setLoadTime(startTime);
        info.setFrameTime(frameTime);
        info.setAppTime(appTime);
        info.setOkTime(okTime);
        info.setExitTime(System.currentTimeMillis());
        info.setExitType(exitType);
        String url = "";
        if (!TextUtils.isEmpty(backUrl)) {
            try {
                url = URLEncoder.encode(backUrl);
            } catch (Exception e) {
            }
        }
        info.setExitUrl(url);
        info.setPageType(pageType);
        info.report();
    }

    @Override
    public final void onDialogCancel(int rule, Bundle extra) {
        super.onDialogCancel(rule, extra);
        // Free-space code 3 on cancel, then the page closes.
        PayFreeSpaceInfoc.getInstance().setFreeSpace((byte) 3);
        PayFreeSpaceInfoc.getInstance().report();
        finish();
    }

    @Override
    public final void onDialogConfirm(int rule, Bundle extra) {
        super.onDialogConfirm(rule, extra);
        // Code 2 on confirm; the page stays open until MissionActivity returns under request 101.
        PayFreeSpaceInfoc.getInstance().setFreeSpace((byte) 2);
        PayFreeSpaceInfoc.getInstance().report();
        Intent intent = new Intent(this, MissionActivity.class);
        intent.putExtra("extra_key_from_activity", 1);
        startActivityForResult(intent, 101);
    }

    @Override
    public final void onDialogResult(int rule, int buttonId, Bundle extra) {
        super.onDialogResult(rule, buttonId, extra);
        switch (rule) {
            case 1044:
                // Only the mission dialog's close button on rule 1044 reports code 4; other
                // buttons and rules report nothing.
                if (buttonId == R.id.btn_mission_dialog_close) {
                    PayFreeSpaceInfoc.getInstance().setFreeSpace((byte) 4);
                    PayFreeSpaceInfoc.getInstance().report();
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 101, whatever its code, closes this page.
        if (requestCode == 101) {
            finish();
        }
    }

    public final void onCheckinDone() {
        isLoading = false;
        // Repeats a close attempted during the login; without one, the page stays open.
        if (finishRequested) {
            finish();
        }
    }

    @Override
    public final void onSystemDialogClosed() {
        // Records a system-dialog exit and sends the summary without closing the page.
        exitType = 3;
        saveBackUrl(currentUrl());
        reportSummary();
    }

    @Override
    protected final BaseWebViewClient createUrlHandler() {
        // The client gets this activity so its bridge URLs can call back into the methods above.
        return new ExpandSpaceWebViewClient(this);
    }
}
