/*
 * Runs the app's main screen. It binds to the BackupEngineClient singleton, builds a
 * MainPageController whose pages fill the content area, and wires a left drawer with account
 * details, cloud space usage, navigation entries and settings links. onCreate binds the engine and
 * then calls onAccountChanged, which inflates the layout and looks up most view fields, so methods
 * that touch views depend on that call having run first. Startup routing picks a page from engine
 * state and notification extras, while onStart, onResume and onNewIntent react to further extras
 * such as Google Wallet returns, shortcuts and logout requests. Clicks, key presses, dialog
 * callbacks and activity results are handled here, and dialog and result callbacks are then passed
 * on to the controller. mainHandler is shared with the engine and helper classes and receives the
 * delayed messages posted from this class.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.gcm.GcmRegistrar;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.BmKInfoc.BackupProcessStats;
import com.drarivik.kbackup.BmKInfoc.CloudPageClickStat;
import com.drarivik.kbackup.BmKInfoc.HomepageClickReporter;
import com.drarivik.kbackup.BmKInfoc.HomepageShowReporter;
import com.drarivik.kbackup.BmKInfoc.LoadingBackReporter;
import com.drarivik.kbackup.BmKInfoc.LoadingCountReporter;
import com.drarivik.kbackup.BmKInfoc.MainPageStartReporter;
import com.drarivik.kbackup.BmKInfoc.MoreClickReport;
import com.drarivik.kbackup.BmKInfoc.PayPopupInfoc;
import com.drarivik.kbackup.BmKInfoc.PayResultInfoc;
import com.drarivik.kbackup.BmKInfoc.SelectBackupStats;
import com.drarivik.kbackup.BmKInfoc.SidebarReport;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.BmKInfoc.TrimAccessInfoc;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.CloudMsgInfo;
import com.drarivik.kbackup.notification.Notifier;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.activity.helper.CloudMsgViewHelper;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;
import com.drarivik.kbackup.activity.helper.PayWebController;
import com.drarivik.kbackup.activity.helper.PromotionActivityHelper;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.activity.helper.BindStateManager;
import com.drarivik.kbackup.ui.widget.ArrowAnimationView;
import com.drarivik.kbackup.ui.widget.BubbleInterpolator;
import com.drarivik.kbackup.ui.widget.CMProgressBar;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.share.ShareHelper;
import com.drarivik.kbackup.ui.util.DisplayUtils;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.BrowserLauncher;
import com.drarivik.kbackup.utils.PercentCalculator;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.kbackup.videomove.VideoMoveActivity;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;
import com.drarivik.user.core.sdk.dealphone.model.ErrorReport;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener: every clickable view registered in onAccountChanged,
 * refreshUserInfo and the guide overlay is routed through onClick by view id.
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy; getMainHandler reads it, so the static handler
     * lookup returns null while no MainActivity is alive.
     */
    private static MainActivity instance = null;

    static long clickIntervalMs = 200L;
    static long lastActionTime = 0L;

    boolean pendingFlag = false;
    /**
     * Looked up in onAccountChanged; showAsyncBadge uses its window position to place the
     * task-count badge and returns early while it is still null.
     */
    private ArrowAnimationView asyncButton = null;

    /**
     * Taken from BackupEngineClient.getInstance() in onCreate. Most methods here call it without a
     * null check, so they rely on onCreate having run.
     */
    BackupEngineClient engine = null;

    /**
     * Replaced with a new controller on every onAccountChanged call; page switching, lifecycle
     * forwarding and dialog forwarding all go through the current instance.
     */
    MainPageController contentController = null;

    /**
     * Created in onAccountChanged; shown during startup loading, the startup poll and subscription
     * updates, and dismissed by showNoConnectionError and handleAccessToken.
     */
    LoadingDialog loadingDialog = null;

    /**
     * First half of the double-back exit: set by the first qualifying back press, cleared by a
     * timer after 2000 ms or when the second press exits.
     */
    boolean exitPending = false;
    /**
     * Set only by confirming dialog 1027; onDestroy then starts StartActivity after this activity
     * goes away.
     */
    private boolean finishRequested = false;

    /** The page a drawer entry asks for, -1 for none; switched to once the drawer has closed. */
    int drawerTargetPage = -1;

    /**
     * Created in onCreate with this activity's support fragment manager and handed out through the
     * synchronized static getter.
     */
    static BackupPromptDialogFragment fragmentHelper = null;
    /**
     * True after switchPage(2) and false after any other switchPage call; navigateTo leaves it as
     * it is. The async button click reports CloudPageClickStat only while it is true.
     */
    boolean switchingPage = false;

    /**
     * Passed to the engine, CacheClearHandler and WebUrlHelper, and used here for delayed
     * what-codes such as 7001, 19004, 19012, 19019 and 90001 and for the delayed page refresh
     * after request 288.
     */
    Handler mainHandler = new MainActivityHandler(this, (byte) 0);

    DrawerLayout drawerLayout;
    private ImageView homeIcon, cloudIcon;
    private TextView homeLabel, cloudLabel;
    ImageView avatarView;
    private TextView emailView;
    private ImageView accountTypeIcon;
    private TextView nicknameView;
    private TextView nicknameWithoutEmailView;

    /**
     * Built once by showSetAvatarTips and added to the window's decor view; being non-null stops
     * that method from building a second layer.
     */
    RelativeLayout avatarTipsLayout;
    /**
     * Added lazily to the content view by showSelectBackupItemsView and reused afterwards;
     * onAccountChanged removes it and sets it back to null because the layout is replaced there.
     */
    SelectBackupItemView guideOverlay;

    /**
     * Set when the startup loading dialog is shown. It is passed to engine.setUploadFlag, makes
     * onStart defer a Google Wallet subscription update, and arms LoadingBackReporter on back
     * presses.
     */
    boolean loadingFlag = false;

    /**
     * Set in onCreate when the engine service was not yet bound, before onAccountChanged runs;
     * onAccountChanged consumes it to show the loading dialog instead of routing right away.
     */
    private boolean startupPending = false;

    /**
     * Start of the startup load in milliseconds; the exit back press reports the time elapsed
     * since it.
     */
    long loadStartTime = 0L;

    /**
     * Built once by getBubbleAnimation and reused for every badge pop.
     */
    private ScaleAnimation bubbleAnimation;
    /**
     * Full-window layer holding numberBadge, added to the decor view on the first showAsyncBadge
     * call and hidden again when the bubble animation ends.
     */
    RelativeLayout badgeContainer;
    private TextView numberBadge;
    private LinearLayout gohomeLayout, gocloudLayout, govideoLayout;
    private CheckBox autoBackupCheck;

    /**
     * Created by startStartupTask; its isRunning and getLastStatus values decide whether the
     * loading dialog shows a percentage.
     */
    StatusPollThread startupTask = null;

    private BackupSettings settings;

    /** 是否正从登陆页面返回 */
    boolean returningFromLogin = false;

    /** 跟随页面保存的状态 */
    int savedUserState = 0;

    /** 启动时候的备份请求 */
    boolean startBackupRequested = false;

    // for check in enter
    private FrameLayout checkInGuideLayout = null;
    private String languageCode = "en";

    /**
     * Set when onStart sees a successful return from Google Wallet.
     */
    boolean googleWalletPaid = false;

    /**
     * Set when a Google Wallet return arrives while loadingFlag is true;
     * handlePendingSubscriptionUpdate clears it and runs the update later.
     */
    private boolean pendingSubscriptionUpdate = false;

    /**
     * Message bound to the expand-space title in onAccountChanged; reported as shown when that
     * drawer entry is clicked.
     */
    private CloudMsgInfo expandSpaceTip = null;

    /**
     * Set when the async-details button is clicked and cleared in onCreate and on activity result
     * 304.
     */
    boolean asyncOpened = false;

    /**
     * Set when the user goes to the async-details screen; onStop skips the engine.countByCategory
     * call while it is set, and onResume and onStop both clear it.
     */
    private boolean asyncNavigated = false;

    /**
     * The preload WebView and its container stay non-null from preloadPayWebView until
     * clearPreloadWebView releases them.
     */
    WebView preloadWebView = null;
    FrameLayout preloadContainer = null;
    PayWebController webPreloadHelper = null;

    /**
     * Opens the profile browser screen with extra_intent 17, the same value the drawer header
     * click sends.
     */
    void openUserProfile() {
        Intent intent = new Intent(this, UserProfileWithBrowserActivity.class);
        intent.putExtra("extra_intent", (byte) 17);
        startActivity(intent);
    }

    /**
     * Asks the launcher, by the INSTALL_SHORTCUT broadcast, to add a home-screen icon whose intent
     * reopens StartActivity with the picture_cloud_detail shortcut key and detail_type 12.
     */
    void addGalleryShortcut() {
        Intent shortcutIntent = new Intent();
        String name = getString(R.string.gallery_shortcut_name);
        // The inner intent is launched from the home screen, outside any task of this app, so it
        // carries FLAG_ACTIVITY_NEW_TASK.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.putExtra("detail_type", 12);
        shortcutIntent.putExtra("shortcut", ActivityUtils.JumpActivitys.picture_cloud_detail.getKey());
        shortcutIntent.setClass(this, StartActivity.class);
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,
                R.drawable.icon_recommand_cloud_pic_shortcut);
        installIntent.putExtra("android.intent.extra.shortcut.NAME", name);
        installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);
        installIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        // duplicate=false asks the launcher not to add a second icon with the same name and
        // intent.
        installIntent.putExtra("duplicate", false);
        sendBroadcast(installIntent);
    }

    /**
     * Called when the bubble animation ends, so the badge disappears after each pop.
     */
    void hideAsyncBadge() {
        if (badgeContainer != null) {
            badgeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the WebView only while the preload preference is false, adds it to
     * fl_preload_webview_layout and starts loading through PayWebController; clearPreloadWebView
     * later releases both.
     */
    void preloadPayWebView() {
        if (!BackupPrefs.getInstance(this).isPreloadPayWebview()) {
            preloadContainer = (FrameLayout) findViewById(R.id.fl_preload_webview_layout);
            preloadWebView = new WebView(this);
            preloadContainer.addView(preloadWebView);
            webPreloadHelper = new PayWebController(this, preloadWebView);
            webPreloadHelper.loadPage();
        }
    }

    /**
     * Dismisses the loading dialog first, then opens the promotion URL built from the AccessToken.
     * A null bundle, an empty token or a browser launch that returns false each end in the
     * no-connection toast.
     */
    void handleAccessToken(Bundle bundle) {
        loadingDialog.dismiss();
        if (bundle == null) {
            showNoConnectionError();
        } else {
            String token = bundle.getString("AccessToken");
            if (TextUtils.isEmpty(token)) {
                showNoConnectionError();
            } else if (!BrowserLauncher.openUrlInBrowser(this, PromotionActivityHelper.buildPromotionUrl(this, token))) {
                showNoConnectionError();
            }
        }
    }

    /**
     * Shows the backup-item selection overlay on top of a snapshot of the current screen. Stats
     * begin with 2 when opened from a reminder and 1 otherwise, and the tab-show report uses 10 or
     * 9 the same way.
     */
    void showSelectBackupItemsView(boolean allowBackup, boolean fromReminder) {
        SelectBackupStats.getInstance().begin(fromReminder ? (byte) 2 : (byte) 1);
        View root = findViewById(R.id.main_activity_layout);
        String snapshot;
        if (root != null) {
            // Capture the current screen as a JPEG snapshot for the overlay background
            root.setDrawingCacheEnabled(true);
            // Dropping the old cache before building makes the snapshot show the screen as it is
            // now rather than an earlier capture.
            root.destroyDrawingCache();
            root.buildDrawingCache(true);
            Bitmap drawingCache = root.getDrawingCache();
            if (drawingCache != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG quality 40 keeps the Base64 string small, since the whole image is passed
                // to the overlay as text.
                drawingCache.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                snapshot = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            } else {
                // Without a drawing cache, or below when the root view is missing, the overlay
                // receives an empty snapshot string.
                snapshot = "";
            }
        } else {
            snapshot = "";
        }
        // The overlay is added with addContentView only once; later calls refresh the existing
        // view with the new snapshot and flags.
        if (guideOverlay == null) {
            guideOverlay = new SelectBackupItemView(this, snapshot, allowBackup, fromReminder);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(guideOverlay, params);
        } else {
            guideOverlay.refresh(snapshot, allowBackup, fromReminder);
        }
        guideOverlay.setVisibility(View.VISIBLE);
        guideOverlay.startEntryAnimation(this);
        if (fromReminder) {
            TabShowStats.reportTabShow(10);
        } else {
            TabShowStats.reportTabShow(9);
        }
    }

    /**
     * Java binds && tighter than ||, so error 16002 with detail 15 is handled even when
     * engine.isVideoMoving(false) is false. Every other listed code, including 16002 with
     * another detail, needs that call to return true. For example, (16002, 15) gives true
     * outright, (16002, 3) gives true only when notifying is allowed, and a code outside the list
     * gives false.
     */
    boolean shouldHandleError(int errorCode, int detailCode) {
        return errorCode == 16002 && detailCode == 15 || engine.isVideoMoving(false)
                && (errorCode == 16002 || errorCode == 16001 || errorCode == 16003
                || errorCode == 16004 || errorCode == 16005 || errorCode == 19002 || errorCode == 14001
                || errorCode == 23004 || errorCode == 50003 || errorCode == 50004
                || errorCode == 50005 || errorCode == 50006 || errorCode == 16008 || errorCode == 16006
                || errorCode == 16007);
    }

    /**
     * Routes from a finished slimming result. 19020 opens the camera folder detail for request 202
     * and returns at once, and onActivityResult then switches to page 0. The other types open page
     * 3 with an init_key: 19021 gives 3, 19022 gives 2 and anything else gives 0.
     */
    void openSlimResult(int type) {
        Bundle bundle = new Bundle();
        switch (type) {
            case 19020: {
                String dirName = PictureDirs.getRuleDisplayName("camera");
                Intent intent = new Intent(this, CloudPictureDirDetailActivity.class);
                intent.putExtra("extra_package_name", "camera");
                intent.putExtra("extra_picture_dir_name", dirName);
                intent.putExtra("extra_need_start_back_activity", true);
                intent.putExtra("extra_come_from_slim_finish", true);
                startActivityForResult(intent, 202);
                return;
            }
            case 19021:
                bundle.putInt("init_key", 3);
                break;
            case 19022:
                bundle.putInt("init_key", 2);
                break;
            default:
                bundle.putInt("init_key", 0);
                break;
        }
        // Set on every non-camera branch, so page 3 always receives isFromDoneViewCard=true from
        // this method.
        bundle.putBoolean("isFromDoneViewCard", true);
        navigateTo(3, bundle);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks swipe opening; the menu key in
     * onKeyDown toggles the drawer only while it is unlocked.
     */
    void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Adds a hint under the drawer avatar when the user has no avatar URL, the stored path is the
     * default avatar, and the preference still asks for the tip.
     */
    void showSetAvatarTips() {
        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        String avatarUrl = userInfo.getUserFace();
        String avatarPath = userInfo.getUserFacePath();
        boolean needTips = TextUtils.isEmpty(avatarUrl) && UserInfo.isDefaultAvatar(avatarPath)
                && BackupPrefs.getInstance(this).isNeedShowSetAvatarTips();
        // Requires avatarView to exist and no tips layer to be present, so the layer is built at
        // most once per activity instance.
        if (needTips && avatarView != null && avatarTipsLayout == null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            int[] xy = new int[2];
            avatarView.getLocationInWindow(xy);
            int height = avatarView.getHeight();
            // The tip is placed at the avatar's window x and just below its bottom edge; an avatar
            // at window position (40, 200) with height 96 gives margins left 40 and top 296.
            int marginLeft = xy[0];
            int marginTop = xy[1] + height;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            avatarTipsLayout = new RelativeLayout(this);
            avatarTipsLayout.setLayoutParams(lp);
            View tips = LayoutInflater.from(this).inflate(R.layout.main_drawer_tips_set_avatar, null);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-2, -2);
            param.setMargins(marginLeft, marginTop, 0, 0);
            tips.setLayoutParams(param);
            avatarTipsLayout.addView(tips);
            decorView.addView(avatarTipsLayout);
            // The layer is added and then set to GONE by hideAvatarTips in the same call.
            hideAvatarTips();
            TabShowStats.reportTabShow(11);
        }
    }

    /**
     * Every error code leads to the same no-connection toast; errorCode is not read.
     */
    void handleLoginError(int errorCode) {
        showNoConnectionError();
    }

    /**
     * Acts only when the engine's cloud state differs from savedUserState. It stores the current
     * state as the new baseline and then sets the engine state to 0; with a baseline of 0 and an
     * engine state of 1, savedUserState becomes 1 and the engine is set to 0.
     */
    void resetCloudState() {
        if (engine != null && !isStateUnchanged()) {
            savedUserState = engine.getCloudState();
            engine.setCloudState(0);
        }
    }

    /**
     * Reports tab show 59.
     */
    static void reportTabShow() {
        TabShowStats.reportTabShow(59);
    }

    /**
     * Sets returningFromLogin so the next onResume can send the user to page 0 when the engine is
     * busy.
     */
    void openLogin() {
        returningFromLogin = true;
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Synchronized on the class, matching the static field written in onCreate.
     */
    public static synchronized BackupPromptDialogFragment getFragmentHelper() {
        return fragmentHelper;
    }

    /**
     * Refreshes the video entry and the check-in icons around opening so the drawer shows current
     * state, and reports the sidebar open together with whether video move has been used.
     */
    public final void openDrawer() {
        if (drawerLayout != null) {
            TabShowStats.reportTabShow(23);
            SidebarReport.reportSidebarClick((byte) 1, isVideoMoveUsed());
            updateVideoEntry();
            drawerLayout.openDrawer(Gravity.LEFT);

            updateCheckInIcons();
        }
    }

    /**
     * Unlike openDrawer, this sends no report and closes every drawer in the layout.
     */
    public final void closeDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onRestart() {
        KLog.debug(KLog.KLogFeature.toulan, "MainActivity onRestart");
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("GOTO_SLIM", false)) {
            intent.putExtra("GOTO_SLIM", false);
            switchPage(3);
        } else {
            mainHandler.sendEmptyMessageDelayed(7001, 500L);
        }
        super.onRestart();
    }

    @Override
    protected void onStart() {
        boolean fromGW = false;
        super.onStart();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String isSuccessPayS = uri.getQueryParameter("isSuccess");
                    String from = uri.getQueryParameter("from");
                    // Boolean.valueOf(String) is true only for "true" in any letter case and false
                    // for null, so a missing isSuccess parameter never counts as paid.
                    if ((Boolean.valueOf(isSuccessPayS)) && ("googlewallet".equals(from))) {
                        KLog.info(KLog.KLogFeature.pay, "=======begin from google wallet====");
                        PayResultInfoc payInfoc = PayResultInfoc.getInstance();
                        payInfoc.setActionResult((byte) 9);
                        payInfoc.setPayAction((byte) 22);
                        payInfoc.report();
                        googleWalletPaid = true;
                        fromGW = true;
                        BackupPrefs.getInstance(this).setPayingInGoogle(false);
                        // Clearing the action keeps a later onStart from seeing the same wallet
                        // intent again.
                        intent.setAction(null);
                        // While loading, the update is deferred until loading has finished
                        if (loadingFlag) {
                            KLog.info(KLog.KLogFeature.pay, "from google wallet waitting Loading");
                            pendingSubscriptionUpdate = true;
                        } else {
                            updateSubscription();
                        }
                    }
                }
            }
        }

        // Without a wallet intent, a stored paying-in-Google flag still triggers one subscription
        // update and is cleared first so it runs only once.
        if (!fromGW) {
            boolean payIng = BackupPrefs.getInstance(this).isPayingInGoogle();
            if (payIng) {
                BackupPrefs.getInstance(this).setPayingInGoogle(false);
                updateSubscription();
            }
        }
        KLog.debug(KLog.KLogFeature.toulan, "MainActivity onStart");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        KLog.debug(KLog.KLogFeature.toulan, "MainActivity onCreate----------------");
        engine = BackupEngineClient.getInstance();
        // When the service is not yet bound, routing waits for binding, and startupPending tells
        // onAccountChanged to show the loading dialog instead.
        if (!engine.isServiceBound()) {
            engine.bindToService(mainHandler);
            startupPending = true;
        }
        engine.attachHandler(mainHandler);
        CacheClearHandler.setMainHandler(mainHandler);
        settings = BackupSettings.getInstance(KBackupApplication.mContext);
        // After an upgrade, accounts of type 6 copy their login name into the email and previous
        // account name fields, then the compatibility flag is cleared so this runs once.
        boolean needAccountUpdate = settings.isNeedConfigCompatibilityForUpgrade()
                && UserInfo.getInstance(KBackupApplication.mContext).getAccountType() == 6;
        if (needAccountUpdate) {
            settings.clearConfigCompatibilityNeed();
            UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
            String loginName = userInfo.getAccountName();
            if (!TextUtils.isEmpty(loginName)) {
                userInfo.setUserEmail(loginName);
                userInfo.setPreAccountName(loginName);
            }
            settings.onAccountUpdated();
        }
        fragmentHelper = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        // Baseline for isStateUnchanged and resetCloudState; later comparisons detect whether the
        // cloud state changed after this point.
        savedUserState = engine.getCloudState();
        Intent intent = getIntent();
        if (intent != null) {
            // Read once here; onResume later calls resetStartBackup when it is set and the login
            // state is -3.
            startBackupRequested = intent.getBooleanExtra("isStartBackup", false);
        }
        // A logout request opens the login screen and calls finish, but the rest of onCreate still
        // runs.
        handleLogoutIntent();
        BackupSettings launchSettings = BackupSettings.getInstance(this);
        // The first-launch flag is cleared right after it is read, so the reporters see true on
        // the very first start only.
        boolean firstLaunch = launchSettings.isFirstTimeInstallCmb();
        if (firstLaunch) {
            CloudPageClickStat.getInstance().setHasOpened(firstLaunch);
            HomepageClickReporter.getInstance().markFirstTime();
            launchSettings.setFirstTimeInstallCmb(false);
        }
        LoadingBackReporter.getInstance().setFirstLoading(firstLaunch);
        LoadingCountReporter.getInstance().setFirstLoading(firstLaunch);
        // Inflates the layout and builds the controller; the findViewById calls later in onCreate
        // depend on this having run.
        onAccountChanged(currentAccount);
        registerUserInfoReceiver();
        registerPhotoReceiver();
        registerAvatarReceiver();
        handleShortcut();
        // Posts what-code 19004 when the starting intent asks for the backup-item selection view.
        if (getIntent().getBooleanExtra("is_need_to_show_select_backup_items_view", false)) {
            mainHandler.sendEmptyMessage(19004);
        }
        checkNetworkWarning();
        // Adjusts the customer icon margin on one specific screen size and API level
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        // Only a 1080×1776 display on API level 22 matches; on any other device the icon keeps its
        // layout parameters.
        if (width == 1080 && height == 1776 && Build.VERSION.SDK_INT == 22) {
            ImageView customerIcon = (ImageView) findViewById(R.id.iv_user_info_icon_customer);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.setMargins(0, -1, 0, 0);
            customerIcon.setLayoutParams(params);
        }
        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        if (userInfo != null) {
            final String email = userInfo.getUserEmail();
            if (!BackupSettings.getInstance(this).isAccountInitialized(email)) {
                // Marks the account as initialized on a background thread, using the email
                // captured as a final local.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BackupSettings.getInstance(MainActivity.this).markAccountInitialized(email);
                    }
                }).start();
            }
        }
        System.gc();
        asyncOpened = false;
        HomepageShowReporter.getInstance().reportShow(isVideoMoveUsed());
        MainPageStartReporter.getInstance().report();
        languageCode = BackupSettings.getInstance(this).loadLocale(this).getLanguage();
        // The check-in guide flag is cleared for any language other than
        // AccountInfo.DEFAULT_LANGUAGE, compared ignoring case.
        if (!AccountInfo.DEFAULT_LANGUAGE.equalsIgnoreCase(languageCode)) {
            BackupPrefs.getInstance(this).clearNeedShowCheckInGuide();
        }
        if (startupTask != null) {
            startupTask.isRunning();
        }
        // Hooks the verification switch's error report into DealPhoneManager as its listener.
        ErrorReport errorReport = CodeVerifySwitch.getInstance(getApplicationContext()).getErrorReport();
        DealPhoneManager.getInstance(getApplicationContext()).setListener(errorReport);
    }

    /**
     * Runs from onCreate and onResume; a true is_need_to_logout extra opens the login screen with
     * extra_is_need_back_to_option and finishes this activity.
     */
    private void handleLogoutIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("is_need_to_logout", false)) {
            Intent loginIntent = new Intent(this, UserLoginActivity.class);
            loginIntent.putExtra("extra_is_need_back_to_option", true);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * Synchronized so the check-and-clear of pendingSubscriptionUpdate runs at most one update per
     * deferred request.
     */
    public final synchronized void handlePendingSubscriptionUpdate() {
        if (pendingSubscriptionUpdate) {
            pendingSubscriptionUpdate = false;
            updateSubscription();
        }
    }

    /**
     * Opens the network warning screen only when the login state is -3 and the activity was
     * started from a notification click, passing the intent's extras along.
     */
    final void checkNetworkWarning() {
        if (engine.getLoginState() == -3
                && getIntent().getBooleanExtra("extra_key_from_notification_clicked", false)) {
            NetworkChangeWarningActivity.start(this, getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleShortcut();
    }

    /**
     * Handles launcher shortcuts, and only when the engine's login state is -3; maybeShowTip runs
     * first so a first-time user still sees the drawer open.
     */
    final void handleShortcut() {
        if (engine.getLoginState() == -3) {
            maybeShowTip();
            String shortcut = getIntent().getStringExtra("shortcut");
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(shortcut)) {
                // A folder shortcut opens that folder only while the engine has items for the
                // package; otherwise it falls back to the picture_detail screen in list mode.
                if (shortcut.equals(ActivityUtils.JumpActivitys.picture_dir_detail.getKey())) {
                    String packageName = getIntent().getStringExtra("package");
                    // A missing package extra becomes an empty string so the stats lookup and the
                    // extras never receive null.
                    if (packageName == null) {
                        packageName = "";
                    }
                    // Element 0 of the stats array for type 1 must be above zero; with 0 items the
                    // shortcut key is rewritten to picture_detail.
                    if (engine.getStatsByPackage(packageName, 1)[0] > 0L) {
                        String dirName = PictureDirs.getRuleDisplayName(packageName);
                        String safeDirName = dirName == null ? "" : dirName;
                        bundle.putString("extra_package_name", packageName);
                        bundle.putString("extra_picture_dir_name", safeDirName);
                    } else {
                        shortcut = ActivityUtils.JumpActivitys.picture_detail.getKey();
                        bundle.putInt("detail_type", 12);
                        bundle.putBoolean("list_type", true);
                    }
                    ActivityUtils.JumpActivitys target = ActivityUtils.JumpActivitys.fromKey(shortcut);
                    if (target != null) {
                        Intent intent = new Intent(this, target.getActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    // Any other shortcut key forwards all of the intent's extras and starts for
                    // request 288, after which onActivityResult refreshes all pages 600 ms later.
                    Bundle extras = getIntent().getExtras();
                    ActivityUtils.JumpActivitys target = ActivityUtils.JumpActivitys.fromKey(shortcut);
                    if (target != null) {
                        Intent intent = new Intent(this, target.getActivityClass());
                        intent.putExtras(extras);
                        startActivityForResult(intent, 288);
                    }
                }
                // With a shortcut present and the current page being 1, 3 or 4, the content goes
                // back to page 0 under the opened screen.
                if (contentController != null && (contentController.getPageType() == 1
                        || contentController.getPageType() == 4 || contentController.getPageType() == 3)) {
                    switchPage(0);
                }
            }
        }
    }

    /**
     * Page 2 highlights the cloud entry with the light icon and text colour; every other page
     * highlights home. onClick sets the same pairs before the drawer closes.
     */
    final void updateDrawerColors() {
        Resources res = getResources();
        if (contentController.getPageType() == 2) {
            homeIcon.setImageResource(R.drawable.drawer_home);
            homeLabel.setTextColor(res.getColor(R.color.item_drawer_text));
            cloudIcon.setImageResource(R.drawable.drawer_cloud_light);
            cloudLabel.setTextColor(res.getColor(R.color.item_drawer_text_light));
        } else {
            homeIcon.setImageResource(R.drawable.drawer_home_light);
            homeLabel.setTextColor(res.getColor(R.color.item_drawer_text_light));
            cloudIcon.setImageResource(R.drawable.drawer_cloud);
            cloudLabel.setTextColor(res.getColor(R.color.item_drawer_text));
        }
    }

    /**
     * Hides the layer without removing it, so showSetAvatarTips still sees it and does not build
     * another.
     */
    final void hideAvatarTips() {
        if (avatarTipsLayout != null) {
            avatarTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Start routing, in priority order: backing up reloads with back_backup; syncing opens page 2
     * with back_restore; a notification "type" bundle picks a page; otherwise the task state
     * decides.
     */
    final void handleStartupRoute() {
        engine.getRunState();
        engine.resetState();
        if (engine.isBackupRunning()) {
            Bundle args = new Bundle();
            args.putBoolean("back_backup", true);
            contentController.reload(args);
            reportLaunch(0, (byte) 0);
        } else if (engine.isSyncing()) {
            Bundle args = new Bundle();
            args.putBoolean("back_restore", true);
            navigateTo(2, args);
            reportLaunch(0, (byte) 0);
        } else {
            Bundle bundle = MainActivity.getExtrasBundle(MainActivity.this.getIntent());
            if (bundle != null) {
                String type = bundle.getString("type");
                if (type == null) {
                    type = "";
                }
                // "space_not_enough" is matched ignoring case and opens the expand-space web page
                // with type 5; "backup_remain" is matched exactly and discards the bundle so the
                // task-state branch runs.
                if ("space_not_enough".equalsIgnoreCase(type)) {
                    openWebPage(MainActivity.this, (byte) 5);
                    contentController.reload(null);
                    reportLaunch(0, (byte) 0);
                } else if (!"backup_remain".equals(type)) {
                    // A clone is passed because the original bundle is cleared right after this
                    // branch.
                    navigateTo(1, (Bundle) bundle.clone());
                    reportLaunch(0, (byte) 0);
                } else {
                    bundle.clear();
                    bundle = null;
                }
            }
            // Only the notification branches leave bundle non-null; the task-state routing and the
            // startup poll below run when there was no typed bundle or it was "backup_remain".
            if (bundle != null) {
                bundle.clear();
            } else {
                // With no tasks and task state A other than 4 the controller reloads; otherwise a
                // running task selects page 0 and a stopped one page 2.
                if (engine.getTaskCount() <= 0 && 4 != engine.getTaskStateA()) {
                    contentController.reload(null);
                } else {
                    if (engine.isTaskRunning()) {
                        switchPage(0);
                    } else {
                        switchPage(2);
                    }
                }
                startStartupTask();
            }
        }
    }

    /**
     * Starts a fresh StatusPollThread. If it reports running with a last status above 0, the
     * dialog shows that percentage, for example 37 as "37%", and the thread starts; a running
     * poller at 0 shows nothing.
     */
    private void startStartupTask() {
        startupTask = new StatusPollThread(MainActivity.this, (byte) 0);
        if (startupTask.isRunning()) {
            int status = startupTask.getLastStatus();
            if (status > 0) {
                loadingDialog.show(LoadingDialog.STATE_LOADING, status + "%");
                startupTask.start();
            }
        } else {
            // A poller that is not running counts the launch immediately with type 0 and source 0.
            reportLaunch(0, (byte) 0);
        }
    }

    /**
     * Sets the loading time and type on the shared reporter and sends one report.
     */
    static void reportLaunch(final int type, final byte loadFrom) {
        LoadingCountReporter.getInstance().setLoadingTime(type);
        LoadingCountReporter.getInstance().setLoadingType(loadFrom);
        LoadingCountReporter.getInstance().report();
    }

    /**
     * 获取带type的notification传递的intent
     */
    public static Bundle getExtrasBundle(final Intent intent) {
        // Returns the extras only when they contain a "type" string; no intent, no extras or no
        // type key all give null.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if (type == null) {
                    bundle = null;
                }
            }
            return bundle;
        }
        return null;
    }

    /**
     * Same pattern as getExtrasBundle but keyed on "extra_type", read through getExtraType.
     */
    public static Bundle getTypedBundle(final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            String extraType = MainActivity.getExtraType(bundle);
            if (extraType == null) {
                bundle = null;
            }
            return bundle;
        }
        return null;
    }

    private static String getExtraType(final Bundle bundle) {
        return bundle != null ? bundle.getString("extra_type") : null;
    }

    /**
     * Records how a running backup was reached: access 2 when the intent's extra_type is
     * "autobackup", 3 for anything else, and nothing when the engine is not bound or not backing
     * up.
     */
    final void reportStartSource() {
        if (engine.isServiceBound() && engine.isBackupRunning()) {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                String extraType = MainActivity.getExtraType(bundle);
                if ((extraType != null) && extraType.equals("autobackup")) {
                    BackupProcessStats.getInstance().setAccess(2);
                } else {
                    BackupProcessStats.getInstance().setAccess(3);
                }
                if (bundle != null) {
                    // The fetched extras bundle is cleared after use.
                    bundle.clear();
                }
            }
        }
    }

    @Override
    protected final void onAccountChanged(AccountInfo currentAccount) {
        // setContentView replaces every view, which is why all view fields are looked up again
        // below and the old guide overlay is dropped.
        setContentView(R.layout.activity_main);
        asyncButton = (ArrowAnimationView) findViewById(R.id.btn_show_async);
        asyncButton.setOnClickListener(this);

        contentController = new MainPageController(this);

        loadingDialog = new LoadingDialog(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.main_drawer_shadow,
                Gravity.LEFT);
        drawerLayout.setFocusable(false);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(final int newState) {
            }

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                if (drawerTargetPage != -1) {
                    // The entry's page is shown only after the close has finished, not while the
                    // drawer is still sliding.
                    switchPage(drawerTargetPage);
                    drawerTargetPage = -1;
                }
            }
        });

        findViewById(R.id.expand_space_layout).setOnClickListener(this);
        // The red dot on the expand-space entry follows the stored preference until that entry is
        // clicked.
        boolean isExpandSpaceBtnNeedRedDot = BackupPrefs.getInstance(this)
                .isExpandSpaceBtnNeedShowRedDot();
        findViewById(R.id.iv_expand_space_red_dot).setVisibility(
                isExpandSpaceBtnNeedRedDot ? View.VISIBLE : View.GONE);

        autoBackupCheck = (CheckBox) findViewById(R.id.check_auto_backup);
        autoBackupCheck.setOnClickListener(this);

        findViewById(R.id.settings_layout).setOnClickListener(this);
        findViewById(R.id.upgrade_layout).setOnClickListener(this);
        findViewById(R.id.rate_layout).setOnClickListener(this);
        findViewById(R.id.feedback_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.drawer_action_layout).setOnClickListener(this);
        findViewById(R.id.main_drawer_top_layout).setOnClickListener(this);

        gohomeLayout = ((LinearLayout) findViewById(R.id.main_drawer_gohome_layout));
        gocloudLayout = ((LinearLayout) findViewById(R.id.main_drawer_gocloud_layout));
        govideoLayout = ((LinearLayout) findViewById(R.id.main_drawer_govideo_layout));
        gohomeLayout.setOnClickListener(this);
        gocloudLayout.setOnClickListener(this);
        govideoLayout.setOnClickListener(this);
        // Runs after govideoLayout is assigned; before that the method does nothing.
        updateVideoEntry();

        homeIcon = (ImageView) findViewById(R.id.iv_drawer_gohome);
        homeLabel = (TextView) findViewById(R.id.tv_drawer_gohome);
        cloudIcon = (ImageView) findViewById(R.id.iv_drawer_gocloud);
        cloudLabel = (TextView) findViewById(R.id.tv_drawer_gocloud);
        // Needs the four home and cloud views above and the new controller's page type.
        updateDrawerColors();

        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        emailView = (TextView) findViewById(R.id.tv_email);
        accountTypeIcon = (ImageView) findViewById(R.id.iv_account_type_icon);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        nicknameWithoutEmailView = (TextView) findViewById(R.id.tv_nickname_without_email);

        // init view pages
        contentController.clearPages();
        // Three start paths: a pending service bind shows the loading dialog; a typed notification
        // bundle shows it and binds the engine again; otherwise routing runs right away.
        if (startupPending) {
            startupPending = false;
            contentController.reload(null);
            loadStartTime = System.currentTimeMillis();
            loadingFlag = true;
            loadingDialog.show(LoadingDialog.STATE_LOADING, R.string.str_loading);
        } else {
            Bundle bundle = MainActivity.getExtrasBundle(getIntent());
            if (bundle != null) {
                contentController.reload(null);
                loadStartTime = System.currentTimeMillis();
                loadingFlag = true;
                loadingDialog.show(LoadingDialog.STATE_LOADING, R.string.str_loading);
                engine.bindToService(mainHandler);
            } else {
                handleStartupRoute();
            }
        }
        // Tells the engine whether this start shows the loading dialog.
        engine.setUploadFlag(loadingFlag);

        refreshUserInfo();

        // Binds cloud message slot 1 to the expand-space title, with the given string as its
        // fallback text.
        expandSpaceTip = CloudMsgViewHelper.bindCloudMessage(
                (TextView) findViewById(R.id.expand_space_title), 1,
                R.string.main_drawer_expand_space_r1);

        // 清掉引导条的UI
        if (guideOverlay != null) {
            guideOverlay.removeFromParent();
            guideOverlay = null;
        }
        hideAvatarTips();

        // Under the same preference condition as preloadPayWebView, what-code 90001 is posted
        // after 60 seconds.
        if (!BackupPrefs.getInstance(this).isPreloadPayWebview()) {
            mainHandler.sendEmptyMessageDelayed(90001, 60000L);
        }
    }

    /**
     * Empties the WebView and its container and drops the references; webPreloadHelper is nulled
     * even when no WebView exists.
     */
    public final void clearPreloadWebView() {
        if (preloadWebView != null) {
            preloadWebView.removeAllViews();
            preloadContainer.removeAllViews();
            preloadWebView = null;
        }
        webPreloadHelper = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns null while no MainActivity instance is alive, so callers must check before posting.
     */
    public static Handler getMainHandler() {
        return (instance == null) ? null : instance.mainHandler;
    }

    /**
     * Switches pages with arguments and sets the access type for MoreClickReport: 1 for page 0,
     * which also reports a homepage show, and 2 for page 2. switchingPage is not changed here.
     */
    public final void navigateTo(int pageType, Bundle args) {
        contentController.switchPage(pageType, args);

        switch (pageType) {
            case 0:
                MoreClickReport.getInstance().setAccessType((byte) 1);
                HomepageShowReporter.getInstance().reportShow(isVideoMoveUsed());
                break;
            case 2:
                MoreClickReport.getInstance().setAccessType((byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * Switches without arguments and records whether the cloud page (2) is now the target.
     */
    public final void switchPage(int pageType) {
        contentController.switchPage(pageType, null);
        if (pageType == 2) {
            switchingPage = true;
        } else {
            switchingPage = false;
        }
    }

    /**
     * The flag is passed to setPullEnabled unchanged.
     */
    public final void setMainLocked(boolean locked) {
        contentController.setPullEnabled(locked);
    }

    public final void refreshList() {
        contentController.refreshAllPages();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.promotion_icon:
                openPromotion();
                HomepageClickReporter.getInstance().reportButtonClick((byte) 18);
                break;
            case R.id.check_in_guide_container_layout:
                // Tapping the check-in guide hides it and clears its preference so it is not shown
                // again.
                if (checkInGuideLayout != null) {
                    checkInGuideLayout.setVisibility(View.GONE);
                    BackupPrefs.getInstance(this).clearNeedShowCheckInGuide();
                }
                break;
            case R.id.close_img:
                // Same close path as the back key when the guide overlay is visible.
                guideOverlay.dismiss();
                contentController.onGuideClosed();
                break;
            case R.id.selecte_backupitemview_bottom_btn_ok: {
                guideOverlay.close();
                Bundle bundle = new Bundle();

                // Confirming the selection starts the status poll before page 0 is shown with
                // itemId 0.
                startStartupTask();
                bundle.putInt("itemId", 0);
                contentController.switchPage(0, bundle);

            }
                break;
            // 引导两个按钮的点击事件
            case R.id.selecte_backupitemview_bottom_btn_backup:
                // 引导备份
                guideOverlay.close();
                mainHandler.sendEmptyMessage(19012);
                break;
            case R.id.check_auto_backup:
                // The checkbox is re-read from the engine's cloud state after toggling rather than
                // trusting its own checked state.
                SettingActivity.toggleAutoBackup();
                syncAutoBackupCheck();
                break;
            case R.id.main_drawer_top_layout:
                final Intent intent = new Intent(MainActivity.this, UserProfileWithBrowserActivity.class);
                // The profile screen is asked to upload settings only if the cloud state changed
                // since the baseline; the baseline is then reset to the current state.
                final boolean stateUnchanged = this.isStateUnchanged();
                intent.putExtra("is_need_to_upload_setting", !stateUnchanged);
                intent.putExtra("extra_intent", (byte) 17);
                startActivity(intent);
                if (engine != null) {
                    this.savedUserState = engine.getCloudState();
                }
                hideAvatarTips();
                BackupPrefs.getInstance(this).clearNeedShowSetAvatarTips();
                MoreClickReport.getInstance().reportButtonClick((byte) 1);
                // Opening the profile also clears the check-in red dot for this email.
                clearCheckInDot();
                break;
            case R.id.check_in_enter_notice_layout:
                final Intent checkIntent = new Intent(MainActivity.this, UserProfileWithBrowserActivity.class);
                checkIntent.putExtra("extra_intent", (byte) 18);
                startActivity(checkIntent);
                break;
            case R.id.main_drawer_gohome_layout: {
                // Selecting another page stores it in drawerTargetPage, recolours the entries at
                // once and closes the drawer; onDrawerClosed does the switch. Tapping the current
                // page only reports the click.
                if (contentController.getPageType() != 0) {
                    drawerTargetPage = 0;
                    Resources res = this.getResources();
                    homeIcon.setImageResource(R.drawable.drawer_home_light);
                    homeLabel.setTextColor(res
                            .getColor(R.color.item_drawer_text_light));
                    cloudIcon.setImageResource(R.drawable.drawer_cloud);
                    cloudLabel.setTextColor(res.getColor(R.color.item_drawer_text));
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                MoreClickReport.getInstance().reportButtonClick((byte) 8);
            }
                break;
            case R.id.main_drawer_gocloud_layout: {
                if (contentController.getPageType() != 2) {
                    drawerTargetPage = 2;
                    Resources res = this.getResources();
                    homeIcon.setImageResource(R.drawable.drawer_home);
                    homeLabel.setTextColor(res.getColor(R.color.item_drawer_text));
                    cloudIcon.setImageResource(R.drawable.drawer_cloud_light);
                    cloudLabel
                            .setTextColor(res.getColor(R.color.item_drawer_text_light));
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                MoreClickReport.getInstance().reportButtonClick((byte) 9);
            }
                break;
            // The video-move screen is opened directly instead of waiting for the drawer to close.
            case R.id.main_drawer_govideo_layout: {
                VideoMoveActivity.startVideoMove(this);
                closeDrawer();
                SidebarReport.reportSidebarClick((byte) 2, true);
            }
                break;
            case R.id.expand_space_layout:
                // Reports the bound cloud message, opens the web page with type 8, and removes the
                // red dot both from preferences and from the view.
                CloudMsgViewHelper.reportCloudMessageShown(1, expandSpaceTip);

                openWebPage(this, (byte) 8);
                BackupPrefs.getInstance(this).clearExpandSpaceRedDot();
                findViewById(R.id.iv_expand_space_red_dot).setVisibility(View.GONE);
                HomepageClickReporter.getInstance().reportButtonClick((byte) 5);
                MoreClickReport.getInstance().reportButtonClick((byte) 2);
                break;
            case R.id.settings_layout:
                startActivity(new Intent(this, SettingActivity.class));
                HomepageClickReporter.getInstance().reportButtonClick((byte) 5);
                MoreClickReport.getInstance().reportButtonClick((byte) 3);
                break;
            case R.id.upgrade_layout:
                Notifier.openAppPage(this, AppInfoUtils.getPackageName());
                HomepageClickReporter.getInstance().reportButtonClick((byte) 5);
                MoreClickReport.getInstance().reportButtonClick((byte) 4);
                break;
            case R.id.rate_layout:
                ShareHelper.openUrl(this, "fb://page/000000000000000");
                HomepageClickReporter.getInstance().reportButtonClick((byte) 5);
                MoreClickReport.getInstance().reportButtonClick((byte) 5);
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(this, FeedBackActivity.class));
                HomepageClickReporter.getInstance().reportButtonClick((byte) 5);
                MoreClickReport.getInstance().reportButtonClick((byte) 6);
                break;
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                HomepageClickReporter.getInstance().reportButtonClick((byte) 5);
                MoreClickReport.getInstance().reportButtonClick((byte) 7);
                break;
            case R.id.drawer_action_layout:
                openDrawer();
                break;
            case R.id.btn_show_async: {
                HomepageClickReporter.getInstance().reportButtonClick((byte) 16);
                BackupProcessStats.getInstance().reportButtonClick(3);
                // Cloud-page stats are sent only while switchingPage is true.
                if (switchingPage) {
                    CloudPageClickStat.getInstance().setButtonClick((byte) 17);
                    CloudPageClickStat.getInstance().report();
                }
                asyncOpened = true;
                // Statistics are requested from the async-details screen only when the current
                // page is not the cloud page.
                boolean needStats = contentController.getPageType() != 2;
                asyncNavigated = true;
                AsyncDetailActivity.start(this, needStats);
            }
                break;
            default:
                break;
        } // switch
    }

    /**
     * Clears the check-in dot only while the promotion view with tips has not been clicked, then
     * opens the profile browser with extra_intent 16.
     */
    private void openPromotion() {
        BackupPrefs backupPrefs = BackupPrefs.getInstance(this);
        if (!backupPrefs.isClickedPromotionViewWithTips()) {
            clearCheckInDot();
        }
        Intent intent = new Intent(this, UserProfileWithBrowserActivity.class);
        intent.putExtra("extra_intent", (byte) 16);
        startActivity(intent);
    }

    /**
     * Dismisses any loading dialog before the toast, so callers do not have to.
     */
    final void showNoConnectionError() {
        loadingDialog.dismiss();
        ToastUtils.showShortResource(this, R.string.user_error_no_connection);
    }

    /**
     * The context argument is used only for the intent's component; the result arrives here as
     * request 291.
     */
    public final void openWebPage(Context context, byte type) {
        Intent intent = new Intent(context, ExpandSpaceWebActivity.class);
        intent.putExtra("extra_intent", type);
        intent.putExtra("extra_intent_click_et", System.currentTimeMillis());
        startActivityForResult(intent, 291);
    }

    /**
     * Lets other screens mark an async-details visit so onStop skips its count.
     */
    public final void markAsyncNavigated() {
        asyncNavigated = true;
    }

    /**
     * Back-arrow mode: shows the title text and back action and hides the drawer action and the
     * user icon.
     */
    protected final void showBackTitle(int textId) {
        View drawerAction = findViewById(R.id.drawer_action_layout);
        View backAction = findViewById(R.id.back_action_layout);
        View userIcon = findViewById(R.id.iv_user_icon);
        ImageButton button = (ImageButton) findViewById(R.id.main_title_btn_left);
        TextView titleLabel = (TextView) findViewById(R.id.main_title_label);
        ArrowAnimationView show_async = (ArrowAnimationView) findViewById(R.id.btn_show_async);
        button.setImageResource(R.drawable.title_btn_left_bg);
        button.setClickable(false);
        titleLabel.setClickable(false);

        TextView textView = (TextView) findViewById(R.id.main_title_label);
        textView.setText(textId);
        textView.setVisibility(View.VISIBLE);
        drawerAction.setVisibility(View.GONE);
        userIcon.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        backAction.setVisibility(View.VISIBLE);
        show_async.setVisibility(View.VISIBLE);
    }

    /**
     * Menu mode: shows the drawer action and the user icon and hides the left button and the back
     * action.
     */
    protected final void showMenuTitle() {
        View drawerAction = findViewById(R.id.drawer_action_layout);
        View backAction = findViewById(R.id.back_action_layout);
        View userIcon = findViewById(R.id.iv_user_icon);
        ImageButton button = (ImageButton) findViewById(R.id.main_title_btn_left);
        ArrowAnimationView show_async = (ArrowAnimationView) findViewById(R.id.btn_show_async);
        button.setImageResource(R.drawable.title_btn_left_bg);
        button.setClickable(false);
        drawerAction.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        backAction.setVisibility(View.GONE);
        show_async.setVisibility(View.VISIBLE);
        userIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the drawer action and shows the left button and back action; the flag only swaps the
     * button image and whether the user icon is visible.
     */
    protected final void setTitleBarMode(boolean useDrawerButton) {
        View drawerAction = findViewById(R.id.drawer_action_layout);
        View backAction = findViewById(R.id.back_action_layout);
        View user_icon = findViewById(R.id.iv_user_icon);
        ImageButton button = (ImageButton) findViewById(R.id.main_title_btn_left);
        ArrowAnimationView show_async = (ArrowAnimationView) findViewById(R.id.btn_show_async);

        if (useDrawerButton) {
            button.setImageResource(R.drawable.title_btn_drawer_action);
            user_icon.setVisibility(View.VISIBLE);
        } else {
            button.setImageResource(R.drawable.title_btn_left_bg);
            user_icon.setVisibility(View.GONE);
        }
        TextView textView = (TextView) findViewById(R.id.main_title_label);
        button.setClickable(false);
        textView.setClickable(false);
        drawerAction.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        backAction.setVisibility(View.VISIBLE);
        show_async.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any back press hides the avatar tip before the checks below.
            hideAvatarTips();
            // Back key order: a visible guide is closed first, then an open drawer, then the
            // double-press exit; each of these returns false.
            if (isGuideShowing()) {
                // 关闭备份指引
                guideOverlay.dismiss();
                contentController.onGuideClosed();
                result = false;
            } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
                result = false;
            } else if (!contentController.isCurrentReady()
                    && ((contentController.getPageType() == 0) || (contentController
                            .getPageType() == 2))) {
                // The double-press exit applies only while the current page is not ready and is
                // page 0 or 2; in every other back case result stays true and the superclass is
                // not called.
                if (!exitPending) {
                    exitPending = true;
                    ToastUtils.showShortResource(KBackupApplication.mContext, R.string.main_toast_exit);
                    // A new Timer clears exitPending on its own thread after 2000 ms, so a second
                    // press within two seconds exits.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000L);
                    // Arming the loading-back reporter with loadingFlag lets the exit report tell
                    // whether the start was still loading.
                    LoadingBackReporter.getInstance().setArmed(loadingFlag);
                } else {
                    HomepageClickReporter.getInstance().reportButtonClick((byte) 17);
                    LoadingBackReporter.getInstance().setArmed(loadingFlag);
                    // Reports the time since loadStartTime; a start at 10000 ms exited at 14500 ms
                    // reports 4500.
                    LoadingBackReporter.getInstance().report(
                        (byte) 2, System.currentTimeMillis() - loadStartTime);
                    exitPending = false;
                    exitApp();
                }
            }
        } else if ((keyCode == KeyEvent.KEYCODE_MENU)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The menu key acts only on ACTION_DOWN and does nothing while the guide overlay is
            // visible.
            if (!isGuideShowing()) {
                boolean ready = contentController.isCurrentActive();

                // An active page or a showing loading dialog stops the drawer toggle; the key is
                // reported as handled only when the page is active.
                if (ready || loadingDialog.isShowing()) {
                    result = ready;
                } else {
                    // The drawer toggles only when unlocked, matching setDrawerEnabled.
                    boolean lockModeUnlock = drawerLayout
                            .getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED;
                    if (lockModeUnlock) {
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            drawerLayout.closeDrawers();
                        } else {
                            openDrawer();
                        }
                    }
                }
            } else {
                result = false;
            }
        } else {
            // Any other key goes to the superclass.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * True only while the overlay exists and is VISIBLE.
     */
    private boolean isGuideShowing() {
        return (guideOverlay != null) && (guideOverlay.getVisibility() == View.VISIBLE);
    }

    /**
     * Removes this activity from the application's list, cancels pending engine tasks and releases
     * the engine before finishing.
     */
    private void exitApp() {
        KBackupApplication.getInstance().removeActivity(this);

        BackupEngineClient engine = BackupEngineClient.getInstance();
        engine.cancelPendingTasks();
        engine.release();
        finish();
    }

    @Override
    protected void onResume() {
        KLog.debug(KLog.KLogFeature.toulan, "MainActivity onResume");
        // Tab show 24 is reported only while statsReported is false, and the flag is then set so
        // later resumes skip it.
        if (!statsReported) {
            statsReported = true;
            TabShowStats.reportTabShow(24);
        }
        // The handler is attached again because the engine may have been given another while this
        // activity was in the background.
        engine.attachHandler(mainHandler);
        engine.getRunState();
        contentController.resumeCurrent();
        BackupNotifier.cancelNotification(10);
        asyncNavigated = false;
        super.onResume();

        // After a return from login, a busy engine sends the user to page 0.
        if (returningFromLogin) {
            returningFromLogin = false;
            if (engine.isBusy()) {
                navigateTo(0, null);
            }
        }

        reportStartSource();

        refreshSpaceInfo();
        syncAutoBackupCheck();

        // A backup requested at launch is reset only once the login state is -3.
        if (startBackupRequested && engine.getLoginState() == -3) {
            resetStartBackup();
        }

        handleLogoutIntent();

        // update user check-in card on drawer
        updateCheckInIcons();

        // A static flag set outside this class opens the promotion screen once and is cleared
        // first.
        if (GcmRegistrar.notifyFlag) {
            GcmRegistrar.notifyFlag = false;
            openPromotion();
        }

        updateVideoEntry();

        // The clean-contacts dialog opens when it is due and the duplicate counts sum above zero,
        // for example 2 names + 0 phones + 1 email + 0 invalid = 3.
        if (settings.isPopupCleanContactDue() && settings.getDupNameCount() + settings.getDupPhoneCount()
                + settings.getDupEmailCount() + settings.getDupInvalidCount() > 0) {
            startActivity(new Intent(this, CleanContactsDialogActivity.class));
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getByte returns 0 when the key is missing, so only 20 and 21 are forwarded to the
            // profile screen.
            byte intentId = extras.getByte("extra_intent");
            if (20 == intentId || 21 == intentId) {

                Intent startIntent = new Intent(MainActivity.this,
                        UserProfileWithBrowserActivity.class);

                startIntent.putExtra("extra_intent", intentId);
                startActivity(startIntent);

                // Removing the extra keeps later resumes from opening the profile screen again.
                intent.removeExtra("extra_intent");
            }
        }

        intent = getIntent();
        // A bind_info bundle refreshes the bind state and is removed from the intent; the bind
        // state manager is cleared afterwards on every resume.
        Bundle bundle = intent.getBundleExtra("bind_info");
        if (null != bundle) {
            bundle.getString("extra_key_country_code");
            bundle.getString("extra_key_phone_number");
            BindStateManager.getInstance(getApplicationContext()).refresh();
            intent.removeExtra("bind_info");
        }
        BindStateManager.getInstance(getApplicationContext()).clear();
    }

    /**
     * Clears the start-backup request and refreshes the backup page.
     */
    final void resetStartBackup() {
        startBackupRequested = false;
        contentController.refreshBackupPage();
    }

    @Override
    protected void onPause() {
        KLog.debug(KLog.KLogFeature.toulan, "MainActivity onPause");
        contentController.pauseCurrent();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLog.debug(KLog.KLogFeature.toulan, "MainActivity onStop");
        contentController.stopCurrent();

        boolean isTaskRunning = engine.isTaskRunning();

        // Without a visit to the async-details screen, the engine counts category 20 when a task
        // is running and 21 otherwise.
        if (!asyncNavigated) {
            engine.countByCategory(isTaskRunning ? 20 : 21);
        }

        // 重置异步任务详情的跳转flag
        asyncNavigated = false;

        // Leaving the screen also ends the check-in guide, in preferences and in the view.
        BackupPrefs.getInstance(this).clearNeedShowCheckInGuide();
        if (checkInGuideLayout != null) {
            checkInGuideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        KLog.debug(KLog.KLogFeature.toulan, "MainActivity onDestroy=======================");
        contentController.checkCurrent();
        super.onDestroy();
        unregisterUserInfoReceiver();
        unregisterPhotoReceiver();
        unregisterAvatarReceiver();
        // When the exit came from confirming dialog 1027, StartActivity is started with the
        // application context because this activity is going away.
        if (finishRequested) {
            startActivity(new Intent(KBackupApplication.mContext, StartActivity.class));
        }
        UserInfo.getInstance(getApplicationContext()).clearNewUser();
        // Clearing instance makes getMainHandler return null from here on.
        instance = null;
        BackupPrefs.getInstance(this).clearNeedShowCheckInGuide();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle args = new Bundle();
        switch (requestCode) {
            // Request 202 comes from the camera folder opened by openSlimResult.
            case 202:
                if (null != contentController) {
                    switchPage(0);
                }
                break;
            // Requests 257–269 return to page 0 with a selected itemId: 257→1, 258→2, 259→3,
            // 260→12, 264→9, 265→10, 266→4, 267→7, 268→13, 269→14.
            case 257:
                args.putInt("itemId", 1);
                contentController.switchPage(0, args);
                break;
            case 258:
                args.putInt("itemId", 2);
                contentController.switchPage(0, args);
                break;
            case 259:
                args.putInt("itemId", 3);
                contentController.switchPage(0, args);
                break;
            case 260:
                args.putInt("itemId", 12);
                contentController.switchPage(0, args);
                break;
            case 264:
                args.putInt("itemId", 9);
                contentController.switchPage(0, args);
                break;
            case 265:
                args.putInt("itemId", 10);
                contentController.switchPage(0, args);
                break;
            case 266:
                args.putInt("itemId", 4);
                contentController.switchPage(0, args);
                break;
            case 267:
                args.putInt("itemId", 7);
                contentController.switchPage(0, args);
                break;
            case 268:
                args.putInt("itemId", 13);
                contentController.switchPage(0, args);
                break;
            case 269:
                args.putInt("itemId", 14);
                contentController.switchPage(0, args);
                break;
            // Request 288 comes from forwarded shortcuts; the refresh is delayed 600 ms on
            // mainHandler.
            case 288:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentController.refreshAllPages();
                    }
                }, 600L);
                break;
            // Request 304 ends the async-details visit by clearing asyncOpened.
            case 304:
                if (asyncOpened) {
                    asyncOpened = false;
                }
                asyncOpened = false;
                break;
            default:
                break;
        }

        // Every result, whatever its code, is also passed to the controller.
        contentController.onActivityResult(requestCode, resultCode, data);
    }

    public final boolean isAsyncOpened() {
        return asyncOpened;
    }

    public final void setAsyncOpened(boolean opened) {
        asyncOpened = true;
    }

    /**
     * The checkbox is checked exactly when the engine's cloud state is 1; nothing happens before
     * the engine or the checkbox exists.
     */
    public final void syncAutoBackupCheck() {
        if (engine != null) {
            boolean checked = engine.getCloudState() == 1;
            if (autoBackupCheck != null) {
                autoBackupCheck.setChecked(checked);
            }
        }
    }

    /**
     * 刷新UI中的用户信息栏
     */
    final void refreshUserInfo() {
        // Fills the drawer header from UserInfo: name, email, account-type icon, avatar, VIP badge
        // and, at the end, space usage.
        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);

        emailView.setText(userInfo.getUserEmail());
        String displayName = userInfo.getDisplayName();
        nicknameView.setText(displayName);
        nicknameWithoutEmailView.setText(displayName);

        int accountType = userInfo.getAccountType();

        // Type 6 accounts not logged in by mobile show the nickname with the email; every other
        // case shows only the nickname without the email.
        if ((accountType == 6) && (!userInfo.isMobileLogin())) {
            nicknameWithoutEmailView.setVisibility(View.GONE);
            nicknameView.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
        } else {
            nicknameWithoutEmailView.setVisibility(View.VISIBLE);
            nicknameView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
        }
        // Type 2 shows the Facebook icon and type 1 the Google+ icon; other types hide it.
        if (accountType == 2) {
            accountTypeIcon.setVisibility(View.VISIBLE);
            accountTypeIcon.setImageResource(R.drawable.main_drawer_icon_facebook);
        } else if (accountType == 1) {
            accountTypeIcon.setVisibility(View.VISIBLE);
            accountTypeIcon.setImageResource(R.drawable.main_drawer_icon_google_plus);
        } else {
            accountTypeIcon.setVisibility(View.GONE);
        }

        Bitmap bitmap = userInfo.getUserFaceBitmap();
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        } else {
            avatarView.setImageResource(R.drawable.ic_customer);
        }

        findViewById(R.id.promotion_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.promotion_icon).setOnClickListener(this);

        Drawable vipFlag = null;
        // Negative quota levels are clamped to 0; levels 1–4 pick vip1–vip4, 5 picks svip, and any
        // other value leaves the badge null, which removes it.
        int vipLevel = BackupEngineClient.getInstance().getCloudQuotaC();
        if (vipLevel < 0) {
            vipLevel = 0;
        }
        Resources res = getResources();
        switch (vipLevel) {
            case 1:
                vipFlag = res.getDrawable(R.drawable.icon_vip1);
                break;
            case 2:
                vipFlag = res.getDrawable(R.drawable.icon_vip2);
                break;
            case 3:
                vipFlag = res.getDrawable(R.drawable.icon_vip3);
                break;
            case 4:
                vipFlag = res.getDrawable(R.drawable.icon_vip4);
                break;
            case 5:
                vipFlag = res.getDrawable(R.drawable.icon_svip);
                break;
            default:
                break;
        }
        // The same badge goes on the right of both name views so either visible variant shows it.
        nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, vipFlag, null);
        nicknameWithoutEmailView.setCompoundDrawablesWithIntrinsicBounds(null, null, vipFlag, null);

        refreshSpaceInfo();
    }

    /**
     * 刷新UI中的云空间使用情况
     */
    final void refreshSpaceInfo() {
        // Shows used space against quota in the drawer's progress bar and text.
        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        CMProgressBar bar = (CMProgressBar) findViewById(R.id.space_info_progress_bar);
        long spaceQuota = userInfo.getSpaceQuota();
        // Used space is quota minus the space left; a 15 GB quota with 12 GB left gives 3 GB used.
        long used = spaceQuota - userInfo.getSpaceLeftSize();

        // The percentage from PercentCalculator is set as the bar's secondary progress.
        float used_percent = PercentCalculator.calculatePercent(used, spaceQuota);
        bar.setProgressLayoutBg(R.drawable.main_drawer_progress_bar_bg);
        bar.setSecondaryProgressBg(R.drawable.main_drawer_progress_bar_progress);
        bar.setSecondaryProgress(used_percent);

        TextView spaceUsedView = ((TextView) findViewById(R.id.tv_user_space_info));
        // Both sizes use the "#0.0" pattern and are joined as "used/quota".
        String formated_size = SizeFormatter.formatSizeWithPattern(spaceQuota, "#0.0");
        spaceUsedView.setText(SizeFormatter.formatSizeWithPattern(used, "#0.0") + "/"
                + formated_size);
    }

    @Override
    public final void onDialogResult(int id, int which, Bundle args) {
        switch (id) {
            case 1042:
                if (which == R.id.bottom_btn_to_pic_slim) {
                    mainHandler.sendEmptyMessage(19019);
                }
                TrimAccessInfoc.getInstance().setAccessType(2);
                TrimAccessInfoc.getInstance().setAccessBehavior(2);
                TrimAccessInfoc.getInstance().report();
                break;
            default:
                break;
        }
        // All dialog results reach the controller after this class's handling.
        contentController.onDialogResult(id, which, args);
    }

    @Override
    public final void onDialogConfirm(int id, Bundle args) {
        switch (id) {
            case 1027:
                finishRequested = true;
                exitApp();
                break;
            case 1028: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("to_restore", true);
                navigateTo(2, bundle);
            }
                break;
            case 1029:
                openWebPage(this, (byte) 1);
                break;
            // Dialog 1040 with a null args bundle does nothing.
            case 1040:
                if (args != null) {
                    boolean isBak = args.getBoolean("backupOrRestory", true);
                    // Existing tasks are resumed in preference to starting new ones; otherwise
                    // backupOrRestory, defaulting to true, picks backup or restore.
                    if (engine.getTaskCount() != 0) {
                        engine.resumeTask(false);
                        break;
                    }
                    if (isBak) {
                        engine.startBackup(false);
                        break;
                    }
                    engine.startRestore(false);
                }
                break;
            case 1049:
                PayPopupInfoc.getInstance().setMusicPopup((byte) 2);
                openWebPage(this, (byte) 25);
                break;
            case 1050:
                PayPopupInfoc.getInstance().setCancelPopup((byte) 2);
                openWebPage(this, (byte) 26);
                break;
            default:
                break;
        }

        // All confirmations reach the controller, including those handled above.
        contentController.onDialogConfirm(id, args);

    }

    @Override
    public final void onDialogCancel(int id, Bundle args) {
        switch (id) {
            // Cancelling 1029 opens the local detail for maxSizeItemId; an id of 0, or no args,
            // opens nothing.
            case 1029: {
                if (null != args) {
                    int cateId = args.getInt("maxSizeItemId", 0);
                    if (cateId != 0) {
                        ActivityUtils.openLocalDetail(this, cateId, true,
                                ActivityUtils.mapDetailTypeToMediaType(cateId));
                    }
                }
                break;
            }
            case 1049:
                PayPopupInfoc.getInstance().setMusicPopup((byte) 3);
                break;
            case 1050:
                PayPopupInfoc.getInstance().setCancelPopup((byte) 3);
                break;
            default:
                break;
        }
        contentController.onDialogCancel(id, args);
    }

    @Override
    public final void onDialogNeutral(final int id, final Bundle args) {
        switch (id) {
            case 1049:
                PayPopupInfoc.getInstance().setMusicPopup((byte) 4);
                break;
            case 1050:
                PayPopupInfoc.getInstance().setCancelPopup((byte) 4);
                break;
            default:
                break;
        }
        super.onDialogNeutral(id, args);
    }

    public final void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        // startActivity throws when no home activity can handle the intent; the exception is
        // printed and ignored.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onUserInfoChanged() {
        super.onUserInfoChanged();
        refreshUserInfo();
        contentController.refreshUserInfo();
    }

    @Override
    protected final void onPhotoChanged() {
        super.onPhotoChanged();
        contentController.refreshDeviceIcon();
    }

    /**
     * Opens the expand-space web page with type 2 and the icon id, for request 291 like
     * openWebPage.
     */
    public final void openExpandSpaceWithIcon(int iconId) {
        Intent intent = new Intent(this, ExpandSpaceWebActivity.class);
        intent.putExtra("extra_intent", (byte) 2);
        intent.putExtra("extra_intent_icon_id", iconId);
        intent.putExtra("extra_intent_click_et", System.currentTimeMillis());
        startActivityForResult(intent, 291);
    }

    /**
     * Pops a task-count badge beside the async button, building it on first use and then reusing
     * it.
     */
    public final void showAsyncBadge(final int taskNum) {

        if (asyncButton == null) {
            return;
        }

        // On later calls the existing badge only gets new text, becomes visible and animates
        // again.
        if (numberBadge != null && badgeContainer != null) {
            badgeContainer.setVisibility(View.VISIBLE);
            numberBadge.setText(String.valueOf(taskNum));
            ScaleAnimation animation = getBubbleAnimation();
            numberBadge.startAnimation(animation);
        } else {
            int[] xy = new int[2];

            // The badge sits just right of the button and slightly below its top; a button at
            // (900, 60) sized 96×80 gives margins left 900+96+6=1002 and top 60+10=70.
            asyncButton.getLocationInWindow(xy);
            int asyncButtonWidth = asyncButton.getWidth();
            int asyncButtonHeight = asyncButton.getHeight();
            // margin to left
            int marginLeft = xy[0] + asyncButtonWidth + asyncButtonWidth / 16;
            // margin to top
            int marginTop = xy[1] + asyncButtonHeight / 8;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            badgeContainer = new RelativeLayout(MainActivity.this);
            badgeContainer.setLayoutParams(lp);

            numberBadge = new TextView(MainActivity.this);

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-2, -2);
            param.setMargins(marginLeft, marginTop, 0, 0);
            numberBadge.setLayoutParams(param);
            int textSize = DisplayUtils.getTextSize();
            numberBadge.setSingleLine(true);
            numberBadge.setBackgroundResource(R.drawable.async_num_tips_bg);
            numberBadge.setText(String.valueOf(taskNum));
            numberBadge.setTextSize(textSize);
            numberBadge.setGravity(Gravity.CENTER);
            numberBadge.setTextColor(0xFFFFFFFF);
            badgeContainer.addView(numberBadge);
            ((ViewGroup) this.getWindow().getDecorView()).addView(badgeContainer);
            ScaleAnimation animation = getBubbleAnimation();
            numberBadge.startAnimation(animation);
        }
    }

    /**
     * Built once and shared, so every pop uses the same animation and end listener.
     */
    private ScaleAnimation getBubbleAnimation() {

        if (bubbleAnimation != null) {
            return bubbleAnimation;
        }
        // Scales from 0 to full size in both axes around the view's centre.
        bubbleAnimation = new ScaleAnimation(0F, 1F, 0F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // 缩放动画效果
        bubbleAnimation.setInterpolator(new BubbleInterpolator());
        // Each pop lasts 1666 ms before the end listener hides the badge.
        bubbleAnimation.setDuration(1666L);
        bubbleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideAsyncBadge();
            }

        });
        return bubbleAnimation;
    }

    /**
     * Does nothing until the async button exists.
     */
    public final void updateArrowAnimation() {
        if (asyncButton != null) {
            // The arrow animates while the engine reports a running backup or syncing, and stops
            // otherwise.
            if (!engine.isBackupRunning() && !engine.isSyncing()) {
                asyncButton.stopArrowAnimation();
            } else {
                asyncButton.startArrowAnimation();
            }
        }
    }

    /**
     * Opens the drawer one second later the first time the drawer tip is due; the flag is marked
     * before opening so it happens once.
     */
    final void maybeShowTip() {
        boolean shown = false;
        if (!settings.isFirstTimeShowDrawer()) {
            settings.markFirstTimeShowDrawer();
            shown = true;
        }

        // 判断是第一次，就显示抽屉
        if (shown && (drawerLayout != null)) {
            // The Handler is bound to the calling thread's looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openDrawer();
                }
            }, 1000L);
        }
    }

    /**
     * 判断两个状态是否发生变化
     * 
     * @return true代表未变 false代表变化
     */
    final boolean isStateUnchanged() {
        // Compares the engine's current cloud state with the baseline in savedUserState.
        final int newState = engine.getCloudState();
        final boolean stateUnchanged = savedUserState == newState;
        return stateUnchanged;
    }

    @Override
    protected final void onAvatarDownloaded() {
        super.onAvatarDownloaded();
        refreshUserInfo();
        contentController.refreshUserInfo();
    }

    /**
     * Shows the loading dialog with empty text and starts WebUrlHelper's engine with mainHandler.
     */
    private void updateSubscription() {
        KLog.info(KLog.KLogFeature.pay, "update subsctiption");
        loadingDialog.show(LoadingDialog.STATE_LOADING, "");
        WebUrlHelper.initEngine(mainHandler);
    }

    /**
     * The red-dot variants of the check-in and promotion icons follow the flag stored for the
     * current email.
     */
    private void updateCheckInIcons() {
        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        String email = userInfo.getUserEmail();

        ImageView icon = (ImageView) findViewById(R.id.check_in_enter_notice_img);
        ImageView promotionIcon = (ImageView) findViewById(R.id.promotion_icon);
        if (settings.isCheckInRedDotShown(email)) {
            icon.setImageResource(R.drawable.main_drawer_check_in_enter_with_red_dot);
            promotionIcon.setImageResource(R.drawable.main_activity_promotion_icon_with_tips_selector);
        } else {
            icon.setImageResource(R.drawable.main_drawer_check_in_enter);
            promotionIcon.setImageResource(R.drawable.main_activity_promotion_icon_selector);
        }
    }

    private void clearCheckInDot() {
        ImageView icon = (ImageView) findViewById(R.id.check_in_enter_notice_img);
        ImageView promotionIcon = (ImageView) findViewById(R.id.promotion_icon);

        UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
        String email = userInfo.getUserEmail();

        icon.setImageResource(R.drawable.main_drawer_check_in_enter);
        promotionIcon.setImageResource(R.drawable.main_activity_promotion_icon_selector);

        // Clears the stored flag for this email so updateCheckInIcons keeps the plain icons.
        settings.setCheckInRedDot(email, Boolean.valueOf(false));
    }

    /**
     * Once any count of type 15 is above zero the key_video_move_used flag is stored as true, so
     * later calls skip the engine query.
     */
    private boolean isVideoMoveUsed() {
        boolean isUsed = BackupSettings.getInstance(getApplicationContext()).isEnabledFor(
                "key_video_move_used", false);
        if (!isUsed) {
            if (BackupEngineClient.getInstance().getCountByType(15) > 0) {
                isUsed = true;
                BackupSettings.getInstance(getApplicationContext()).setEnabledFor(
                        "key_video_move_used", true);
            }
        }
        return isUsed;
    }

    /**
     * Shows the video-move entry in the drawer once video move has been used.
     */
    final void updateVideoEntry() {
        if (govideoLayout != null) {
            if (isVideoMoveUsed()) {
                govideoLayout.setVisibility(View.VISIBLE);
            } else {
                govideoLayout.setVisibility(View.GONE);
            }
        }
    }
}
