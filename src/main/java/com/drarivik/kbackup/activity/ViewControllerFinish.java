/*
 * Shows the outcome of a finished backup or restore: a header state, a list of done, failed and
 * still-pending categories, and bottom buttons that lead on or back. showResult is the entry
 * point; it either takes a prepared DoneCardListStatusManager from its bundle or rebuilds one from
 * per-category engine counters, corrects the error code, fills the header and list, and then shows
 * at most one of the promotion overlay, the camera-size dialog or the warning dialog. The static
 * statusManager is the state that the list, the reporters and the click handlers all read
 * afterwards. After a restore that needs it, back and the right button first walk through a list
 * of SMS packages via startActivityForResult before the page can be left.
 */
package com.drarivik.kbackup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.common.kinfoc.KInfocUtil;
import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.AppInfo;
import com.drarivik.kbackup.BmKInfoc.BackupStatReporter;
import com.drarivik.kbackup.BmKInfoc.GuideReporter;
import com.drarivik.kbackup.BmKInfoc.PageReporter;
import com.drarivik.kbackup.BmKInfoc.PromotionReporter;
import com.drarivik.kbackup.BmKInfoc.ResultReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.AuthRequest;
import com.drarivik.kbackup.activity.helper.PermissionHelper;
import com.drarivik.kbackup.activity.helper.TokenParser;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.anim.AnimationHelper;
import com.drarivik.kbackup.config.AccountSettings;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.config.BackupController;
import com.drarivik.kbackup.define.BackupItemDefine;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.define.ErrorCodes;
import com.drarivik.kbackup.engine.KEngineWrapper;
import com.drarivik.kbackup.fragment.FragmentDialogMgr;
import com.drarivik.kbackup.launcher.FeatureLauncher;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.OperateDoneItem;
import com.drarivik.kbackup.model.StatusState;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.sms.SmsManager;
import com.drarivik.kbackup.ui.dialog.AlertDialogBuilder;
import com.drarivik.kbackup.ui.dialog.MyAlertDialog;
import com.drarivik.kbackup.ui.loading.LoadingDialog;
import com.drarivik.kbackup.ui.widget.MainTopView;
import com.drarivik.kbackup.ui.widget.OnCardActionListener;
import com.drarivik.kbackup.ui.widget.OperateDoneCardListView;
import com.drarivik.kbackup.ui.widget.PaymentPromotionView;
import com.drarivik.kbackup.utils.AccountChecker;
import com.drarivik.kbackup.utils.IntentUtil;
import com.drarivik.kbackup.utils.NetworkUtil;
import com.drarivik.kbackup.utils.SpannableHelper;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.locale.utils.LanguageCodes;
import com.drarivik.locale.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 告知用户备份/恢复结果的界面
 */
public class ViewControllerFinish extends BaseViewController implements View.OnClickListener, OnCardActionListener {
    /**
     * Static, so the last result is shared by every instance and outlives this controller;
     * showResult replaces it on each call and the other methods read it afterwards.
     */
    static DoneCardListStatusManager statusManager = new DoneCardListStatusManager();// 备份或恢复完成后显示的数据
    OperateDoneCardListView doneCardListView;
    private PaymentPromotionView paymentPromotionView;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; maybeShowGuide needs more than this much time between
     * two guide dialogs.
     */
    private static long oneDayMillis = 24 * 60 * 60 * 1000;// 一天的毫秒数

    /**
     * Passed to AuthRequest.request in startAuthRequest.
     */
    AuthResultCallback callback = new AuthResultCallback(this);
    private View bottomView = null;
    View bottomButtonView = null;
    Button leftButton, rightButton;
    private TextView titleView = null;
    LinearLayout tipsLayout = null;
    /**
     * Starts at 0 so that the first showTips or hideTips call reads the real height from
     * tipsLayout and keeps it.
     */
    int tipsHeight = 0;
    Handler handler = null;
    private MainTopView topView = null;

    boolean isBackup = false;// 标志是否是备份操作，否则恢复
    private boolean needRestoreDefaultSms = false;

    /**
     * Holds "itemId--<id>" to done count pairs; the right button hands it to page 2 after a
     * backup.
     */
    Bundle operateBundle = null;

    private GuideController guideController = new GuideController(this);

    /**
     * SMS packages offered one at a time when a default SMS app is put back, with candidateIndex
     * pointing at the current one; loopCandidates makes the index wrap to 0 past the end.
     */
    private String[] candidatePackages;
    private int candidateIndex;
    private boolean loopCandidates;

    /**
     * Set in showResult: hasCameraItems by updateCameraFlag, needCameraUpload by checkCameraSize;
     * cameraTotalSize is written by both and read by showSizeDialog.
     */
    private boolean hasCameraItems = false;
    private boolean needCameraUpload = false;
    private long cameraTotalSize = 0;

    AnimationHelper animationHelper = AnimationHelper.getInstance();
    private ShowAnimationListener showAnimListener;
    private HideAnimationListener hideAnimListener;

    MyAlertDialog guideDialog = null;

    MainActivity mainActivity;
    private FragmentDialogMgr dialogMgr;

    LoadingDialog loadingDialog;

    /**
     * Only inflates the bottom views and wires the tips arrow; the buttons are looked up later in
     * initViews, so initViews must run before showResult touches them.
     */
    public ViewControllerFinish(MainActivity activity, MainTopView topView) {
        mainActivity = activity;
        handler = MainActivity.getHandler();
        dialogMgr = MainActivity.getDialogMgr();

        this.topView = topView;
        bottomView = View.inflate(mainActivity, R.layout.activity_backup_done_bottom, null);
        bottomButtonView = View.inflate(mainActivity, R.layout.activity_backup_done_bottom_button, null);
        tipsLayout = (LinearLayout) bottomView.findViewById(R.id.ll_up_tips);// tips提示信息
        bottomView.findViewById(R.id.img_up_tips).setOnClickListener(this);
        tipsHeight = 0;

        showAnimListener = new ShowAnimationListener(this);
        hideAnimListener = new HideAnimationListener(this);

        loadingDialog = new LoadingDialog(mainActivity);
    }

    @Override
    public int getTopOffset() {
        return 0;
    }

    // 返回0
    @Override
    public int getMinHeight() {
        return 0;
    }

    @Override
    public void clearPromotionLayout() {
        // Re-renders the card list and hides promotion_layout if the activity has one; any
        // exception, for example from a list view that is not yet bound, is printed and swallowed.
        try {
            doneCardListView.refresh();
            if (mainActivity.findViewById(R.id.promotion_layout) != null) {
                mainActivity.findViewById(R.id.promotion_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTopViewHeight() {
        // Height comes from the main_top_view_height dimension resource, in pixels.
        return mainActivity.getResources().getDimensionPixelSize(R.dimen.main_top_view_height);
    }

    @Override
    public View getBottomView() {
        return bottomView;
    }

    @Override
    public boolean isBottomCollapsible() {
        return true;
    }

    @Override
    public int getScrollViewId() {
        return R.id.root_scroll_view;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The list and both buttons live in views inflated by the constructor, so this lookup has
        // to follow it.
        doneCardListView = (OperateDoneCardListView) bottomView.findViewById(R.id.done_card_list_view);

        leftButton = (Button) bottomButtonView.findViewById(R.id.bottom_btn_left);
        rightButton = (Button) bottomButtonView.findViewById(R.id.bottom_btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Rebuilds operateBundle from doneList with one int per item, e.g. item 3 with count 12 gives
     * "itemId--3" = 12, then binds and refreshes the card list; a null manager clears the bundle
     * and returns before the list refresh, a null doneList leaves the bundle null but still
     * refreshes.
     */
    private void updateOperateBundle(DoneCardListStatusManager statusManager) {
        operateBundle = null;
        if (statusManager == null) { return; }
        // 获取备份或恢复操作过程中成功的项
        List<OperateDoneItem> itemList = statusManager.doneList;
        if (itemList != null) {
            operateBundle = new Bundle();
            OperateDoneItem item = null;
            // 将备份或恢复操作过程中成功的结果，放到operateBundle中
            for (int i = 0; i < itemList.size(); i++) {
                item = itemList.get(i);
                operateBundle.putInt("itemId--" + item.itemId, item.count);
            }
        }
        refreshList(statusManager);
    }

    /**
     * Adds the counts in doneList, treating negative counts as 0: counts 5, -1 and 3 give 8; a
     * null manager or list gives 0.
     */
    private int sumCompleted(DoneCardListStatusManager statusManager) {
        int count = 0;
        if (statusManager == null) { return count; }
        // 获取备份或恢复操作过程中成功的项
        List<OperateDoneItem> itemList = statusManager.doneList;
        if (itemList != null) {
            operateBundle = new Bundle();
            OperateDoneItem item = null;
            // 累加成功的数量
            for (int i = 0; i < itemList.size(); i++) {
                item = itemList.get(i);
                // A negative count contributes nothing to the sum.
                count += item.count >= 0 ? item.count : 0;
            }
        }
        return count;
    }

    /**
     * Same sum as sumCompleted but over errorList.
     */
    private int sumFailed(DoneCardListStatusManager statusManager) {
        int count = 0;
        if (statusManager == null) { return count; }
        // 获取备份或恢复操作过程中失败的项
        List<OperateDoneItem> itemList = statusManager.errorList;
        if (itemList != null) {
            operateBundle = new Bundle();
            OperateDoneItem item = null;
            // 累加失败的数量
            for (int i = 0; i < itemList.size(); i++) {
                item = itemList.get(i);
                count += item.count >= 0 ? item.count : 0;
            }
        }
        return count;
    }

    // 根据错误码设置顶部的结果状态
    private void updateState(int errorCode, int completed, int failed) {
        // Backup: codes 0 or 128 give state 3, 1 or 512 give 8, all else 5. Restore: 0 gives 6, 1
        // gives 9, all else 7; the counts are passed along unchanged.
        if (isBackup) {
            if (errorCode == 0 || errorCode == 128) {
                topView.setState(new StatusState(3, completed, failed));
            } else if (1 == errorCode || 512 == errorCode) {
                topView.setState(new StatusState(8, completed, failed));
            } else {
                topView.setState(new StatusState(5, completed, failed));
            }
        } else {
            if (errorCode == 0) {
                topView.setState(new StatusState(6, completed, failed));
            } else if (1 == errorCode) {
              topView.setState(new StatusState(9, completed, failed));
            } else {
                topView.setState(new StatusState(7, completed, failed));
            }
        }
    }

    @Override
    protected void bindTitleViews(View backView, TextView titleView, ImageButton backButton, View switchButton) {
        backView.setOnClickListener(this);
        backButton.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);

        this.titleView = titleView;
    }

    @Override
    protected void addBottomView(ViewGroup parent) {
        parent.addView(bottomButtonView);
    }

    @Override
    protected void animateBottomView(boolean collapse) {
        if (collapse) {
            bottomButtonView.setVisibility(View.INVISIBLE);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideBottomWithAnimation();
                    }
                }, 400);
            }
        } else {
            Animation anim = animator.createEnterAnimation(0f, 1f, true);
            anim.setAnimationListener(showAnimListener);
            bottomButtonView.startAnimation(anim);
        }
    }

    /**
     * Exit animation from 1 to 0 on the button row, reported to hideAnimListener.
     */
    final void hideBottomWithAnimation() {
        Animation anim = animator.createExitAnimation(1f, 0f, true);
        anim.setAnimationListener(hideAnimListener);
        bottomButtonView.startAnimation(anim);
    }

    @Override
    protected void onBottomShown(boolean initial) {
        if (isBackup) {
            PageReporter.getInstance().setDetailViewed(true);
        }
    }

    @Override
    protected void onBottomToggled(boolean localExpanded) {
        if (localExpanded) {
            showTips();
        } else {
            hideTips();
        }
        if (isBackup) {
            PageReporter.getInstance().setDetailViewed(true);
        }
    }

    @SuppressLint("NewApi")
    void hideTips() {
        if (tipsHeight <= 0) {
            tipsHeight = tipsLayout.getHeight();
        }
        if (AnimationHelper.isAnimatorSupported()) {
            animationHelper.createAnimator(tipsLayout, tipsHeight, 0f, 1f).start();
        } else {
            animationHelper.createCompatAnimation(tipsLayout, tipsHeight, 0f, 1f).start();
        }
    }

    @SuppressLint("NewApi")
    void showTips() {
        // Same height caching and animator choice as hideTips, with the two values swapped.
        if (tipsHeight <= 0) {
            tipsHeight = tipsLayout.getHeight();
        }
        if (AnimationHelper.isAnimatorSupported()) {
            animationHelper.createAnimator(tipsLayout, tipsHeight, 1f, 0f).start();
        } else {
            animationHelper.createCompatAnimation(tipsLayout, tipsHeight, 1f, 0f).start();
        }
    }

    @Override
    public void showResult(Bundle bundle) {
        // The handler is attached and any open dialog dismissed before the new result is drawn.
        attachHandler(handler);
        dialogMgr.dismissAllowingStateLoss();
        // Stays true when the bundle is null, so the camera-size dialog below is only shown for a
        // foreground result.
        boolean fromBackground = true;

        if (bundle != null) {
            // A prepared manager under "OprerateDoneInfo" means a foreground result whose lists
            // are reloaded from the engine; without it the manager is rebuilt from the bundle's
            // "type" and "errcode".
            statusManager = (DoneCardListStatusManager) bundle.getSerializable("OprerateDoneInfo");
            if (statusManager == null) {
                KLog.info(KLog.KLogFeature.toulan, "show resultView from background");
                statusManager = buildStatusManager(bundle);
                fromBackground = true;
            } else {
                KLog.info(KLog.KLogFeature.toulan, "show resultView from foreground");
                if (statusManager.type == 1) {
                    refreshOperateLists(true);
                } else if (statusManager.type == 2) {
                    refreshOperateLists(false);
                }
                fromBackground = false;
            }
            reportEngineState();
            // Read only from a non-null bundle; restoreNextPackage acts only while this is true.
            needRestoreDefaultSms = bundle.getBoolean("is_need_to_restore_default_sms_app", false);
        }

        // buildStatusManager returns null for a missing or unknown type; an empty manager keeps
        // the page usable, and it is logged as an error.
        if (statusManager == null) {
            statusManager = new DoneCardListStatusManager();
            KLog.error(KLog.KLogFeature.toulan, "!!!show resultView has DEADLY ERROR!!!");
        }

        KLog.info(KLog.KLogFeature.toulan, getStatusText());

        // isBackup must be set before fixErrorCode, which chooses between 2 and -1 by it.
        isBackup = (statusManager.type == 1);// 标识此次备份还是恢复操作
        statusManager.errorCode = ErrorCodes.normalize(statusManager.errorCode);
        fixErrorCode();

        String title;

        if (isBackup) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);

            leftButton.setBackgroundResource(R.drawable.btn_bottom_done_bg_left);
            rightButton.setBackgroundResource(R.drawable.btn_bottom_done_bg_right);

            // The left button reads "more backup" only when some categories are still pending,
            // which matches its click handler.
            if (statusManager.pendingList == null || statusManager.pendingList.size() == 0) {
                leftButton.setText(R.string.str_done);
            } else {
                leftButton.setText(R.string.done_btn_more_backup);
            }
            rightButton.setText(R.string.str_go_cloud_view);

            title = KBackupApplication.instance.getString(R.string.activity_title_backup_result);// 设置标题
            mainActivity.setTitleRes(R.string.activity_title_backup_result);
        } else {
            // After a restore the left button is hidden, leaving one Done button with the
            // single-button background.
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);

            rightButton.setBackgroundResource(R.drawable.btn_bottom_done_bg);
            rightButton.setText(R.string.str_done);

            title = KBackupApplication.instance.getString(R.string.activity_title_restore_result);// 设置标题
            mainActivity.setTitleRes(R.string.activity_title_restore_result);
        }

        mainActivity.findViewById(R.id.main_title_btn_left).setOnClickListener(this);
        mainActivity.findViewById(R.id.main_title_label).setOnClickListener(this);

        mainActivity.findViewById(R.id.back_action_layout).setOnClickListener(null);
        mainActivity.findViewById(R.id.btn_show_async).setVisibility(View.GONE);

        mainActivity.findViewById(R.id.iv_user_icon).setVisibility(View.GONE);
        mainActivity.findViewById(R.id.iv_red_dot_open_drawer).setVisibility(View.GONE);
        mainActivity.findViewById(R.id.iv_red_dot_btn_left).setVisibility(View.GONE);

        // 设置标题
        if (LocaleUtils.getLanguage().startsWith(LanguageCodes.LANG_SMALL_TITLE)) {
            SpannableString ss = new SpannableString(title);
            ss = SpannableHelper.applyTextSize(ss, title, 14);
            titleView.setText(ss);
        } else {
            titleView.setText(title);
        }

        showBackupHeader();

        int errCode = 0;
        int completed = 0;
        int failed = 0;

        if (statusManager != null) {
            // Both sums run before updateOperateBundle below, which then rebuilds operateBundle
            // from doneList.
            completed = sumCompleted(statusManager);
            failed = sumFailed(statusManager);

            if (statusManager != null) {
                // The fixed code is normalized again before it picks the header state.
                errCode = ErrorCodes.normalize(statusManager.errorCode);
            }
        }
        updateState(errCode, completed, failed);

        // Both camera checks read the engine's compressed camera size; each leaves cameraTotalSize
        // set to it for backups.
        hasCameraItems = updateCameraFlag();
        needCameraUpload = checkCameraSize();

        // The card list animates for backups only, and never below API 11.
        statusManager.animationEnabled = (1 == statusManager.type);
        if (Build.VERSION.SDK_INT < 11) {
            statusManager.animationEnabled = false;
        }

        statusManager.backupResult = (1 == statusManager.type);

        // 更新列表
        updateOperateBundle(statusManager);
        // 汇报执行结果
        reportStatistics();

        // At most one follow-up is shown: the promotion if a pending restore promotion is
        // consumed, else the camera-size dialog for a foreground backup of at least 10 MiB in
        // size-dialog mode 1, else the warning check.
        if (checkAutoRestore()) {
            PromotionReporter.getInstance().setShowSource((byte) 3);
            PromotionReporter.getInstance().report(false);
            showPromotion();
        } else if (needCameraUpload && !fromBackground && AppSettings.getInstance(mainActivity).getSizeDialogMode() == 1) {
            ResultReporter.getInstance().setDialogType(2);
            ResultReporter.getInstance().setAction(1);
            ResultReporter.getInstance().report();
            showSizeDialog();
        } else {
            maybeShowBackupPrompt();
        }

        // Called whatever follow-up was chosen above.
        guideController.onShown();

        // log
        String target = "backup";
        KLog.KLogFeature feature = KLog.KLogFeature.backup;
        if (!isBackup) {
            target = "restore";
            feature = KLog.KLogFeature.restore;
        }
        KLog.info(feature, target + " result page shown : code " + errCode + " , succeed " + completed + " , failed " + failed);
    }

    private boolean checkAutoRestore() {
        // Returns true only with a network and account type 0 and a pending restore promotion;
        // that flag is then cleared, so the promotion shows once. Without network or with another
        // account type the flag is left untouched.
        boolean autoRestored = false;
        if (NetworkUtil.isAvailable(KInfocUtil.getNetworkType(mainActivity)) && AccountStore.getInstance(mainActivity).getAccountType() == 0) {
            BackupController controller = BackupController.getInstance(mainActivity);
            if (!controller.isRestorePromotionPending()) { return false; }

            controller.setRestorePromotionPending(false);
            autoRestored = true;
        }

        return autoRestored;
    }

    /**
     * True only for a backup whose camera compress size is above 0; the result is also stored in
     * statusManager.hasCameraData. With camera backup disabled the size stays 0, so the answer is
     * false.
     */
    private boolean updateCameraFlag() {
        boolean has = true;

        if (statusManager == null || 1 != statusManager.type) {
            has = false;
        } else {
            cameraTotalSize = 0;
            if (KEngineWrapper.getInstance().isCameraBackupEnabled()) {
                CompressInfo compressInfo = new CompressInfo(0, 0, 0);
                KEngineWrapper.getInstance().getCompressInfo("camera", compressInfo);
                cameraTotalSize += compressInfo.getSize();
            }

            if (cameraTotalSize > 0) {
                statusManager.hasCameraData = true;
            } else {
                statusManager.hasCameraData = false;
                has = false;
            }
        }

        return has;
    }

    /**
     * True only for a backup with at least 10 MiB (10,485,760 bytes) of compressed camera data: 8
     * MiB gives false, 12 MiB true.
     */
    private boolean checkCameraSize() {
        boolean needUpload = true;

        if (statusManager == null || 1 != statusManager.type) {
            needUpload = false;
        } else {
            cameraTotalSize = 0;
            if (KEngineWrapper.getInstance().isCameraBackupEnabled()) {
                CompressInfo compressInfo = new CompressInfo(0, 0, 0);
                KEngineWrapper.getInstance().getCompressInfo("camera", compressInfo);
                cameraTotalSize += compressInfo.getSize();
            }

            if (cameraTotalSize < 10 * 1024 * 1024) {
                needUpload = false;
            }
        }

        return needUpload;
    }

    private void showSizeDialog() {
        // Dialog 1042 gets the size found by the last camera check.
        Bundle bundle = new Bundle();
        bundle.putLong("totalSize", cameraTotalSize);
        dialogMgr.showDialog(1042, bundle);
    }

    // 获取状态信息
    private String getStatusText() {
        // Builds a one-line log text, e.g.
        // "===dev==backup-errCode:0-operateDoneList:(id:3|cnt:12)-operateErrorList:null"; an empty
        // list is written as "null".
        if (statusManager == null) { return "mStatusManager is null!"; }

        String statusStr = "";
        if (1 == statusManager.type) {
            statusStr += "===dev==backup";
        } else if (2 == statusManager.type) {
            statusStr += "===dev==restore";
        } else {
            statusStr += String.format("===dev==!!ERROR:%s!!", statusManager.type);
        }
        statusStr += "-errCode:" + statusManager.errorCode;
        statusStr += "-operateDoneList:";
        if (statusManager.doneList != null && statusManager.doneList.size() != 0) {
            OperateDoneItem doneItem;
            for (int i = 0; i < statusManager.doneList.size(); i++) {
                doneItem = statusManager.doneList.get(i);
                statusStr += String.format("(id:%s|cnt:%s)", doneItem.itemId, doneItem.count);
            }
        } else {
            statusStr += "null";
        }

        statusStr += "-operateErrorList:";
        if (statusManager.errorList != null && statusManager.errorList.size() != 0) {
            OperateDoneItem errItem;
            for (int i = 0; i < statusManager.errorList.size(); i++) {
                errItem = statusManager.errorList.get(i);
                statusStr += String.format("(id:%s|cnt:%s)", errItem.itemId, errItem.count);
            }
        } else {
            statusStr += "null";
        }

        return statusStr;
    }

    @Override
    public void reportPageExit() {
        if (isBackup) {
            PageReporter.getInstance().report();
        }
    }

    private void fixErrorCode() {// 修复错误代码
        // 有失败项时不算正常完成
        if (statusManager.errorCode == 0
                && statusManager.errorList != null

        && statusManager.errorList.size() > 0) {
            if (isBackup) {
                statusManager.errorCode = 2;
            } else {
                statusManager.errorCode = -1;
            }
        }

        // 没有失败项时，除0、128、1外的错误码都视为无错误
        if ((statusManager.errorList == null || statusManager.errorList.size() == 0)
        && (statusManager.errorCode != 0 && statusManager.errorCode != 128 && statusManager.errorCode != 1)) {
            statusManager.errorCode = 0;
        }
    }

    /**
     * Only for backups: when computeWarningLevel returns above 0, records the level, consumes the
     * controller's first-warning flag into the reporter's auto-continue flag and shows dialog 1033
     * with the summed done size.
     */
    private void maybeShowBackupPrompt() {
        if (statusManager == null) { return; }

        boolean autoContinue = false;

        if (1 == statusManager.type) {
            // This sums the size of every done item, not only camera items.
            long totalSize = sumCameraSize();
            int warningLevel = computeWarningLevel(totalSize);
            if (warningLevel > 0) {// 设置提示级别
                BackupStatReporter reporter = BackupStatReporter.getInstance();
                reporter.setWarningLevel(warningLevel);
                reporter.setAction(1);

                BackupController controller = BackupController.getInstance(mainActivity);
                autoContinue = controller.isFirstWarning();
                if (autoContinue) {
                    controller.setFirstWarning(false);
                    reporter.setAutoContinue(true);
                }

                Bundle bundle = new Bundle();
                bundle.putLong("totalSize", totalSize);
                dialogMgr.showDialog(1033, bundle);
            }
        }
    }

    @Override
    public void handleAction(int action, Bundle data) {
        // 1013 opens the default-SMS change for the current candidate and relies on
        // restoreNextPackage having filled candidatePackages with candidateIndex in range; 1033,
        // the id of the warning dialog, launches the feature and one second later checks the guide
        // on API 11 and above.
        switch (action) {
            case 1013:
                Intent selectIntent = IntentUtil.createChangeDefaultSmsIntent(candidatePackages[candidateIndex]);
                mainActivity.startActivityForResult(selectIntent, 2);
                break;
            case 1033:
                FeatureLauncher.launch(mainActivity, AppInfo.getInstance());
                if (Build.VERSION.SDK_INT >= 11) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            maybeShowGuide();
                        }
                    }, 1000);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onOtherAction(int action, Bundle data) {

    }

    private void reportEngineState() {
        // Engine background states 1, 2 and 3 are sent as 0, 2 and 1; other states leave the
        // reporter as it was.
        switch (KEngineWrapper.getInstance().getBackgroundState()) {
            case 1:
                PageReporter.getInstance().setBackgroundState((byte) 0);
                break;
            case 2:
                PageReporter.getInstance().setBackgroundState((byte) 2);
                break;
            case 3:
                PageReporter.getInstance().setBackgroundState((byte) 1);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for a missing or unrecognized type; "backup" and "autobackup" give type 1,
     * "restore" gives type 2.
     */
    private DoneCardListStatusManager buildStatusManager(Bundle bundle) {// 打造状态管理者
        String type = bundle.getString("type");
        if (type == null) { return null; }

        ArrayList<OperateDoneItem> doneList = new ArrayList<OperateDoneItem>();
        ArrayList<OperateDoneItem> errList = new ArrayList<OperateDoneItem>();

        KEngineWrapper engine = KEngineWrapper.getInstance();
        CategoryInfo categoryInfo;
        int categoryId;
        int tmpNum;
        int tmpErrNum;
        long tmpSize;
        long tmpErrSize;
        // Only categories whose status is 1 enter the lists here, and category 15 is always left
        // out.
        for (int i = 0; i < CategoryIds.ALL_IDS.length; i++) {
            categoryId = CategoryIds.ALL_IDS[i];
            if (categoryId == 15) {
                continue;
            }

            categoryInfo = new CategoryInfo();
            if (type.equals("restore")) {
                engine.getRestoreCategoryInfo(categoryId, categoryInfo);
            } else {
                engine.getBackupCategoryInfo(categoryId, categoryInfo);
            }
            tmpNum = (int) categoryInfo.getDoneCount();
            tmpErrNum = (int) categoryInfo.getErrorCount();
            tmpSize = categoryInfo.getDoneSize();
            tmpErrSize = categoryInfo.getErrorSize();

            switch (categoryInfo.getStatus()) {
                case 1:
                    this.addCategoryItems(categoryId, tmpErrNum, tmpNum, tmpSize, tmpErrSize, doneList, errList);
                    break;
                default:
                    break;
            }
        }

        // Defaults to 0 when the bundle holds no "errcode".
        int errCode = bundle.getInt("errcode");

        if (type.equals("autobackup") || type.equals("backup")) {
            boolean isActive = checkHelperEnabled();
            if (type.equals("autobackup")) {
                return new DoneCardListStatusManager(1, isActive, doneList, errList, null, false, false, errCode);
            } else if (type.equals("backup")) {
                boolean prompt = false;
                boolean seriousPrompt = false;

                AppSettings settings = AppSettings.getInstance(KBackupApplication.instance);
                if (!settings.isBackupPromptDisabled()) {
                    prompt = true;

                    // Both values are whole days since the epoch, the last one read before
                    // updateLastBackupTime overwrites it; reading after would always compare today
                    // with today.
                    long lastDate = settings.getLastBackupTime() / (24 * 60 * 60 * 1000);
                    long todayDate = System.currentTimeMillis() / (24 * 60 * 60 * 1000);

                    settings.updateLastBackupTime();

                    // Streak example: last backup on day N and now day N+1 adds one; day N+3
                    // resets it to 0; a second backup on the same day only lifts 0 to 1. A streak
                    // of 3 or more turns on the serious prompt.
                    if (todayDate == lastDate) {
                        if (settings.getBackupStreak() == 0) {
                            settings.setBackupStreak(1);
                        }
                    } else {
                        // 两个日期都以天为单位，相邻的一天才累加
                        if (todayDate - lastDate <= 1) {
                            settings.increaseBackupStreak();
                        } else {
                            settings.setBackupStreak(0);
                        }
                    }

                    if (settings.getBackupStreak() >= 3) {
                        seriousPrompt = true;
                    }
                } else {
                    // With prompts off the streak is cleared, so it starts again once they come
                    // back on.
                    settings.setBackupStreak(0);
                }
                return new DoneCardListStatusManager(1, isActive, doneList, errList, null, prompt, seriousPrompt, errCode);
            }
        } else if (type.equals("restore")) {
            return new DoneCardListStatusManager(2, false, doneList, errList, null, false, false, errCode);
        }
        return null;
    }

    /**
     * Builds a new PermissionHelper on each call and returns its isEnabled result.
     */
    public boolean checkHelperEnabled() {
        PermissionHelper pHelper = new PermissionHelper(mainActivity);
        return pHelper.isEnabled();
    }

    /**
     * Reloads the three lists from the engine: categories with status 1, 2 or 3 go to done and
     * failed, while others that are available, not excluded and not 14 go to pendingList with the
     * engine's total count and size. Category 15 is skipped only for backups.
     */
    private void refreshOperateLists(boolean isBackup) {
        List<OperateDoneItem> doneList = new ArrayList<OperateDoneItem>();
        List<OperateDoneItem> errList = new ArrayList<OperateDoneItem>();
        List<OperateDoneItem> phoneList = new ArrayList<OperateDoneItem>();

        KEngineWrapper engine = KEngineWrapper.getInstance();
        CategoryInfo categoryInfo;
        int categoryId;
        int tmpNum;
        int tmpErrNum;
        long tmpSize;
        long tmpErrSize;
        long[] num_size;
        for (int i = 0; i < CategoryIds.ALL_IDS.length; i++) {
            categoryId = CategoryIds.ALL_IDS[i];
            if (categoryId == 15 && isBackup) {
                continue;
            }

            categoryInfo = new CategoryInfo();
            if (isBackup) {
                engine.getBackupCategoryInfo(categoryId, categoryInfo);
            } else {
                engine.getRestoreCategoryInfo(categoryId, categoryInfo);
            }

            switch (categoryInfo.getStatus()) {
                case 1:
                case 2:
                case 3:
                    tmpNum = (int) categoryInfo.getDoneCount();
                    tmpErrNum = (int) categoryInfo.getErrorCount();
                    tmpSize = categoryInfo.getDoneSize();
                    tmpErrSize = categoryInfo.getErrorSize();
                    this.addCategoryItems(categoryId, tmpErrNum, tmpNum, tmpSize, tmpErrSize, doneList, errList);
                    break;
                default:
                    if (engine.isCategoryAvailable(categoryId) && !BackupItemDefine.isExcluded(categoryId) && categoryId != 14) {
                        if (isBackup) {
                            num_size = engine.getBackupNumAndSize(categoryId);
                        } else {
                            num_size = engine.getRestoreNumAndSize(categoryId);
                        }
                        // Index 0 holds the item count and index 1 the size.
                        tmpNum = (int) num_size[0];
                        tmpSize = num_size[1];
                        this.addItem(categoryId, tmpNum, tmpSize, phoneList);
                    }
                    break;
            }
        }

        // Overwrites all three lists of the shared manager, which the list view and button
        // handlers then read.
        this.statusManager.doneList = doneList;
        this.statusManager.errorList = errList;
        this.statusManager.pendingList = phoneList;
    }

    /**
     * Adds an item only when both count and size are above 0, so empty categories never show as
     * pending.
     */
    private void addItem(int itemType, int totalCount, long size, List<OperateDoneItem> phoneCategories) {
        OperateDoneItem doneItem = new OperateDoneItem();
        doneItem.itemId = itemType;
        doneItem.count = totalCount;
        doneItem.size = size;
        if (doneItem.count > 0 && doneItem.size > 0) {
            phoneCategories.add(doneItem);
        }
    }

    /**
     * One category can end up in both lists, e.g. 10 done and 2 failed gives a done item of 10 and
     * a failed item of 2; a zero count adds nothing.
     */
    private void addCategoryItems(int itemType, int errCount, int completedCount, long completedSize, long errSize, List<OperateDoneItem> doneList, List<OperateDoneItem> errList) {
        OperateDoneItem doneItem = null;

        if (completedCount > 0) {
            doneItem = new OperateDoneItem();
            doneItem.itemId = itemType;
            doneItem.count = completedCount;
            doneItem.size = completedSize;
            doneList.add(doneItem);
        }

        if (errCount > 0) {
            doneItem = new OperateDoneItem();
            doneItem.itemId = itemType;
            doneItem.count = errCount;
            doneItem.size = errSize;
            errList.add(doneItem);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isPromotionVisible()) {
            hidePromotion();
            clearPromotionState();
        } else if (!restoreNextPackage()) {
            mainActivity.switchPage(isBackup ? 0 : 2, null);
            guideController.onLeave();

            if (isBackup) {// 备份完成后退出结果界面
                PageReporter.getInstance().setExitAction((byte) 9);
            }
        }

        return true;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 returns from the default-SMS change. When isDefaultSmsApp still reports true
        // the next candidate is offered through dialog 1013; with one looping package the index
        // goes 0, 1, wraps to 0, and the same package is offered again.
        switch (requestCode) {
            case 2:
                if (IntentUtil.isDefaultSmsApp(mainActivity) && candidatePackages != null) {
                    ++candidateIndex;
                    if (loopCandidates && (candidateIndex >= candidatePackages.length)) {
                        candidateIndex = 0;
                    }

                    if (candidateIndex < candidatePackages.length) {
                        dialogMgr.show(1013);
                    } else {
                        // Past the last non-looping candidate the restore stops, so back and the
                        // right button no longer start it.
                        needRestoreDefaultSms = false;
                    }
                } else {
                    // Otherwise the page moves to 2.
                    mainActivity.switchPage(2, null);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false unless a restore is wanted and isDefaultSmsApp is true. The stored package is
     * offered alone with looping on; when none is stored or it is this app's own package, the
     * shared default list is walked once without looping.
     */
    private boolean restoreNextPackage() {
        boolean flag = false;

        if (needRestoreDefaultSms && IntentUtil.isDefaultSmsApp(mainActivity)) {
            String packageName = AppSettings.getInstance(mainActivity).getDefaultSmsPackage("");
            if (packageName.isEmpty() || packageName.equals(mainActivity.getPackageName())) {
                candidatePackages = SmsManager.DEFAULT_SMS_PACKAGES;
                loopCandidates = false;
            } else {
                candidatePackages = new String[] { packageName };
                loopCandidates = true;
            }

            candidateIndex = 0;
            Intent intent_setdsmsapp = IntentUtil.createChangeDefaultSmsIntent(candidatePackages[candidateIndex]);
            mainActivity.startActivityForResult(intent_setdsmsapp, 2);
            flag = true;
        }

        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_up_tips:
                // The tips arrow only posts message 7013 to the activity handler.
                handler.sendEmptyMessage(7013);
                break;
            case R.id.bottom_btn_left:
                // The left button acts only after a backup; with pending categories it posts 19004
                // asking for an auto backup on exit, otherwise it shows page 0.
                if (isBackup) {// 备份完成后退出结果界面
                    if (statusManager.pendingList != null && statusManager.pendingList.size() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isNeedAutoBackupWhenExit", true);
                        Message msg = Message.obtain();
                        msg.what = 19004;
                        msg.setData(bundle);
                        MainActivity.getHandler().sendMessage(msg);
                        PageReporter.getInstance().setExitAction((byte) 5);
                    } else {
                        mainActivity.showPage(0);
                        PageReporter.getInstance().setExitAction((byte) 6);
                    }
                }
                break;
            case R.id.bottom_btn_right:
                // The SMS restore, when started, takes precedence over leaving the page.
                if (!restoreNextPackage()) {
                    mainActivity.switchPage(2, isBackup ? operateBundle : null);
                    if (isBackup) {// 备份完成后退出结果界面
                        PageReporter.getInstance().setExitAction((byte) 7);
                    }
                }
                break;
            case R.id.main_title_btn_left:// 回退按钮
            // Title back, title label and avatar all leave the page the same way and record exit
            // action 8 after a backup.
            case R.id.main_title_label:
            case R.id.iv_user_icon://用户头像
                mainActivity.switchPage(isBackup ? 0 : 2, null);
                guideController.onLeave();

                if (isBackup) {// 备份完成后退出结果界面
                    PageReporter.getInstance().setExitAction((byte) 8);
                }
                break;
            default:
                break;
        }
    }

    private void refreshList(DoneCardListStatusManager statusManager) {// 刷新列表
        // Binding must come before refresh, since the view draws from the bound manager.
        doneCardListView.bind(mainActivity, statusManager, this);
        doneCardListView.refresh();
    }

    @Override
    public void onCardAction(int action) {
        // Action 1 slides card 4 out and refreshes the list when the animation ends; if card 4 is
        // not found nothing is animated and the list is not refreshed. Action 3 starts the auth
        // request.
        if (1 == action) {
            AnimationSet animation = createAnimationSet();
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshList(statusManager);
                }
            });

            View table = doneCardListView.findCard(4);
            if (table != null) {
                table.startAnimation(animation);
            }
        } else if (3 == action) {
            startAuthRequest();
        }
    }

    private void startAuthRequest() {
        // The loading dialog is shown first and dismissed by showNoConnectionError when no network
        // is found.
        loadingDialog.show(1, R.string.str_loading);

        if (!DeviceUtils.isNetworkAvailable(mainActivity)) {
            showNoConnectionError(1);
        } else {
            String uid = AccountStore.getInstance(mainActivity).getUid();
            String expires = AccountStore.getInstance(mainActivity).getExpires();
            AuthRequest request = new AuthRequest();
            request.request(callback, uid, "cmb", expires);
        }
    }

    /**
     * 处理请求得到的AccessToken
     */
    private void handleAccessToken(Bundle data) {
        // A missing bundle or empty token gives error 3, and a token failing AccountChecker gives
        // 5; all these paths end in showNoConnectionError.
        if (data == null) {
            showNoConnectionError(3);
            return;
        }

        String accessToken = data.getString("AccessToken");
        if (TextUtils.isEmpty(accessToken)) {
            showNoConnectionError(3);
            return;
        }

        String result = TokenParser.parse(mainActivity, accessToken);
        boolean validToken = AccountChecker.check(mainActivity, result);
        if (!validToken) {
            showNoConnectionError(5);
        }
    }

    private void showNoConnectionError(int error) {
        // Every error value leads to the same toast after the loading dialog closes.
        loadingDialog.dismiss();

        ToastUtils.showToast(mainActivity, R.string.user_error_no_connection);

    }

    private AnimationSet createAnimationSet() {
        // The true flag makes the accelerate interpolator shared by both parts: over 400 ms the
        // card fades from 1 to 0 and moves left by one full parent width.
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400);
        animationSet.addAnimation(alphaAnimation);

        TranslateAnimation leftrightAnimatin = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        leftrightAnimatin.setDuration(400);
        animationSet.addAnimation(leftrightAnimatin);
        animationSet.setInterpolator(new AccelerateInterpolator());

        return animationSet;
    }

    /**
     * Shows the guide at most 3 times, for stored counts 0, 1 and 2, and only when more than a day
     * has passed since the last one; time and count are stored right after it is shown.
     */
    final void maybeShowGuide() {
        AccountStore accountStore = AccountStore.getInstance(mainActivity);
        if (!accountStore.isGuideEnabled()) { return; }

        int promptCount = accountStore.getGuideCount();
        if (promptCount >= 3) { return; }

        long promptTime = accountStore.getGuideTime();
        if ((System.currentTimeMillis() - promptTime) > oneDayMillis) {
            showGuideDialog();

            accountStore.setGuideTime(System.currentTimeMillis());
            accountStore.setGuideCount(promptCount + 1);
        }
    }

    private void showGuideDialog() {
        // guideDialog is set before show because the button listener dismisses it through this
        // field.
        guideDialog = buildGuideDialog();
        guideDialog.show();

        GuideReporter.report(1);
    }

    private MyAlertDialog buildGuideDialog() {

        AlertDialogBuilder builder = new AlertDialogBuilder(mainActivity);

        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View contentView = inflater.inflate(R.layout.google_wallet_guide_dialog, null);

        TextView titleView = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView detailView = (TextView) contentView.findViewById(R.id.message);

        Button getSpaceButton = (Button) contentView.findViewById(R.id.button1);

        builder.setView(contentView);

        titleView.setText(R.string.google_wallet_guide_dialog_title);
        detailView.setText(R.string.google_wallet_guide_dialog_detail);
        getSpaceButton.setText(R.string.google_wallet_guide_dialog_button);

        getSpaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
                openExpandSpaceWeb();
            }
        });

        return builder.create();
    }

    protected void openExpandSpaceWeb() {
        // The request code 291 and the extras (byte 47 and the click time) go to
        // ExpandSpaceWebActivity.
        Intent intent = new Intent(mainActivity, ExpandSpaceWebActivity.class);
        intent.putExtra("extra_intent", (byte) 47);
        intent.putExtra("extra_intent_click_et", System.currentTimeMillis());
        mainActivity.startActivityForResult(intent, 291);
    }

    private void reportStatistics() {
        // Only for backups; the notify-reset flag is reported and then cleared, so it is counted
        // once.
        if (statusManager == null || 1 != statusManager.type) { return; }

        boolean resetNoti = AccountSettings.getInstance(KBackupApplication.instance).isNotifyResetPending();
        PageReporter.getInstance().setNotifyFlag(resetNoti);
        if (resetNoti) {
            AccountSettings.getInstance(KBackupApplication.instance).clearNotifyResetPending();
        }

        if (statusManager.errorCode == 1) {
            PageReporter.getInstance().setStorageLack(true);
        }

        // 是否有失败项
        if (statusManager.errorList != null && statusManager.errorList.size() > 0) {
            PageReporter.getInstance().setHasFailedItems(true);
        }

        if (statusManager.pendingList != null && statusManager.pendingList.size() > 0) {
            PageReporter.getInstance().setHasMoreItems(true);
        }

        if (statusManager.pendingList != null && statusManager.pendingList.size() > 0) {
            PageReporter.getInstance().setMoreBackupShown(true);
        }

        if (statusManager.pendingList != null && statusManager.needPrompt) {
            PageReporter.getInstance().setPromptFlag(true);
        }

        // Codes 64 and 128 are reported as interrupted when a pending list exists.
        if (statusManager.pendingList != null && (statusManager.errorCode == 64 || statusManager.errorCode == 128)) {
            PageReporter.getInstance().setInterrupted(true);
        }
    }

    /**
     * Returns 0 when there are failed items, the warning count is above 2, or fewer than 7 days
     * have passed since the last warning. Otherwise later checks override earlier ones: auto gives
     * 1, done size above 20 MiB gives 3, free space above 500 MiB gives 5; a size of 30 MiB with
     * 600 MiB free gives 5.
     */
    private int computeWarningLevel(long cameraSize) {
        int cause = 0;
        BackupController controller = BackupController.getInstance(KBackupApplication.instance);

        boolean isAuto = controller.isPendingNotice();
        long spaceDelta = getFreeSpaceDiff();
        int daysSinceLastClean = daysSince(controller.getLastWarningTime());
        int cleanupHowManyTimes = controller.getWarningCount();

        if (!isDetailListEmpty() || cleanupHowManyTimes > 2 || daysSinceLastClean < 7) { return cause; }

        if (isAuto) {
            cause = 1;
        }

        if (cameraSize > 20 * 1024 * 1024) {
            cause = 3;
        }

        if (spaceDelta > 500 * 1024 * 1024) {
            cause = 5;
        }

        if (cause > 0) {
            // A warning stores the time and the count plus one, so the limit on count and days
            // holds next time.
            updateCleanupRecord(controller, isAuto, cleanupHowManyTimes + 1);
        }

        return cause;
    }

    private boolean isDetailListEmpty() {
        return statusManager.errorList == null || statusManager.errorList.size() == 0;
    }

    private void updateCleanupRecord(BackupController controller, boolean isAutoBackup, int plusCount) {
        // The pending-notice flag is cleared only when the auto case was part of the warning.
        if (isAutoBackup) {
            controller.setPendingNotice(false);
        }

        controller.setLastWarningTime(System.currentTimeMillis());
        controller.setWarningCount(plusCount);
    }

    private long sumCameraSize() {
        long total = 0;
        if (statusManager.doneList != null) {
            for (OperateDoneItem item : statusManager.doneList) {
                total += item.size;
            }
        }

        return total;
    }

    private long getFreeSpaceDiff() {
        // Free cloud space is the account's total minus used, in the units AccountStore stores.
        AccountStore store = AccountStore.getInstance(KBackupApplication.instance);
        return store.getTotalSpace() - store.getUsedSpace();
    }

    /**
     * Counts each year as 365 days: day 5 of one year against day 360 of the previous gives 365 +
     * 5 - 360 = 10.
     */
    private int daysSince(long sinceTime) {
        Calendar calendar = Calendar.getInstance();
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        int nowYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(sinceTime);
        int sinceDay = calendar.get(Calendar.DAY_OF_YEAR);
        int sinceYear = calendar.get(Calendar.YEAR);

        return 365 * (nowYear - sinceYear) + nowDay - sinceDay;
    }

    private boolean isPromotionVisible() {
        // Visible only when the overlay exists and is VISIBLE.
        return paymentPromotionView != null && paymentPromotionView.getVisibility() == View.VISIBLE;
    }

    final void hidePromotion() {
        if (paymentPromotionView != null) {
            paymentPromotionView.setVisibility(View.GONE);
        }
    }

    final void clearPromotionState() {
        // Records close action 4 and sends the promotion report.
        PromotionReporter reporter = PromotionReporter.getInstance();
        reporter.setCloseAction((byte) 4);
        reporter.report(true);
    }

    private void showPromotion() {
        // The overlay is created and added as a full-screen content view (-1 is MATCH_PARENT) only
        // once; later calls just make it visible again. Okay hides it, while Later also reports
        // the close.
        if (paymentPromotionView == null) {
            paymentPromotionView = new PaymentPromotionView(mainActivity);
            paymentPromotionView.setOnButtonClickListener(new PaymentPromotionView.OnButtonClickListener() {

                @Override
                public void onOkayClicked() {
                    hidePromotion();
                }

                @Override
                public void onLaterClicked() {
                    hidePromotion();
                    clearPromotionState();
                }
            });

            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(-1, -1);
            mainActivity.addContentView(paymentPromotionView, params);
        }

        paymentPromotionView.setVisibility(View.VISIBLE);
    }
}
