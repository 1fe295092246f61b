/*
 * Routes messages on MainActivity's handler to activity actions: opening login and screens,
 * refreshing pages and space info, ending the startup loading dialog, and driving the drawer. The
 * base handler runs first, and the method returns early when the activity's error check claims the
 * message. Every message that passes that check, whatever its code, is then also handed to the
 * content controller's current page. Codes 7009 and 7010 are the ones StatusPollThread posts to
 * the activity's mainHandler while it polls and when it finishes.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.PayPopupInfoc;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;

final class MainActivityHandler extends CacheClearHandler {

    final MainActivity activity;

    private MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    MainActivityHandler(MainActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        // The base handler runs before anything else, so its handling happens even for messages
        // this method then drops.
        super.handleMessage(msg);

        // When shouldHandleError returns true for the code and arg2, the method returns before
        // both the switch and the dispatch to the current page, so no page sees the message.
        if (activity.shouldHandleError(msg.what, msg.arg2)) {
            return;
        }

        switch (msg.what) {
            case 7002: {
                activity.openLogin();
            }
                break;
            case 7003:
                MainActivity.fragmentHelper.showById(1027);
                break;
            case 7001:
            case 13001:
            case 16002:
            case 17002:
            case 18002:
            case 80001:
                // Result messages are skipped while the engine is busy or stopping. The break only
                // skips the refresh, so the message still reaches the current page at the end.
                if (activity.engine.isBusy() || activity.engine.isStopping()) {
                    break;
                }
                // For 16002 and 17002 whose arg1 normalizes to 512, the refresh is skipped only
                // for the matching page: 16002 while page type 0 is current, and 17002 while type
                // 2 is current. Any other page type or flag falls through to the full refresh.
                if ((16002 == msg.what || 17002 == msg.what)
                        && 512 == FlagNormalizer.normalizeFlag(msg.arg1)) {
                    int pageType = activity.contentController.getPageType();
                    // the page showing this result refreshes itself
                    if (16002 == msg.what && pageType == 0) {
                        break;
                    }
                    if (17002 == msg.what && pageType == 2) {
                        break;
                    }
                }
                // The refresh of cached pages comes before the space info is reloaded.
                activity.contentController.refreshAllPages();
                activity.refreshSpaceInfo();
                break;
            case 7009:
                if (activity.startupTask != null) {
                    // Only a positive last status is shown, as a percentage such as "45%" for 45.
                    // Zero or a negative status leaves the dialog as it is, and no dialog update
                    // happens while startupTask is null.
                    int progress = activity.startupTask.getLastStatus();
                    if (progress > 0) {
                        activity.loadingDialog.show(LoadingDialog.STATE_LOADING, progress + "%");
                    }
                }
                break;
            case 7010:
                activity.loadingDialog.dismiss();
                // The launch time is measured from loadStartTime, which StatusPollThread sets when
                // its run begins, and is narrowed to int. The field is then reset to 0.
                MainActivity.reportLaunch((int) (System.currentTimeMillis() - activity.loadStartTime),
                        (byte) 2);
                activity.loadStartTime = 0;

                // Clearing loadingFlag and passing it to the engine undoes what StatusPollThread
                // set at the start of its run.
                activity.loadingFlag = false;
                activity.engine.setUploadFlag(activity.loadingFlag);
                // A reload with null arguments discards every cached page and rebuilds the current
                // page type without an animation. This happens before the tip, shortcut, network
                // and subscription checks.
                activity.contentController.reload(null);
                activity.maybeShowTip();
                activity.handleShortcut();
                activity.checkNetworkWarning();
                activity.handlePendingSubscriptionUpdate();
                if(activity.startBackupRequested) {
                    activity.resetStartBackup();
                }
                break;
            case 7011:
                // 7011 ends loading the same way as 7010, but reports 1 instead of 2. Instead of
                // reloading pages, it routes to the startup destination and reports the start
                // source.
                activity.loadingDialog.dismiss();
                MainActivity.reportLaunch((int) (System.currentTimeMillis() - activity.loadStartTime),
                        (byte) 1);
                activity.loadStartTime = 0;

                activity.loadingFlag = false;
                activity.engine.setUploadFlag(activity.loadingFlag);
                activity.handleStartupRoute();
                activity.reportStartSource();
                activity.handlePendingSubscriptionUpdate();
                break;
            case 7012:
                activity.openUserProfile();
                break;
            case 19023:
                activity.addGalleryShortcut();
                break;
            case 120002:
                activity.handleAccessToken(msg.getData());
                break;
            case 120003:
                int operation = msg.arg1;
                activity.handleLoginError(operation);
                break;
            case 23003:
                // Shows dialog 1028 with the engine's count for id 1 passed under "contactCount".
                int contactCount = activity.engine.getCountById(1);
                Bundle arguments = new Bundle();
                arguments.putInt("contactCount", contactCount);
                MainActivity.fragmentHelper.showWithArgs(1028, arguments);
                break;
            case 7013: {
                activity.contentController.scrollToTopPage();
            }
                break;
            case 90001: {
                activity.preloadPayWebView();
            }
                break;
            case 90002: {
                activity.clearPreloadWebView();
            }
                break;
            case 40004: {
                Bundle bundle = msg.getData();
                NetworkChangeWarningActivity.start(activity, bundle);
            }
                break;
            case 40005: {
                // Dialog 1040 is shown with the message's own data only while isAsyncOpened
                // returns false.
                if (!activity.isAsyncOpened()) {
                    MainActivity.fragmentHelper.showWithArgs(1040, msg.getData());
                }
            }
                break;
            case 19005: {
                activity.openExpandSpaceWithIcon(msg.arg1);
            }
                break;
            case 7015: {
                int method = msg.arg1;
                // Any nonzero arg1 unlocks the drawer.
                boolean isOpen = (method != 0);
                // The drawer is closed in both cases before arg1 decides whether it stays usable.
                activity.closeDrawer();
                activity.setDrawerEnabled(isOpen);
            }
                break;
            case 7016: {
                activity.openDrawer();
            }
                break;
            case 7014: {
                Bundle data = new Bundle();
                data.putInt("maxSizeItemId", msg.arg1);
                MainActivity.fragmentHelper.showWithArgs(1029, data);
            }
                break;
            case 19019:
            case 19020:
            case 19021:
            case 19022:
                // All four codes share one handler, which receives the code itself.
                activity.openSlimResult(msg.what);
                break;
            case 19007:
            case 19008: {
                activity.startActivity(new Intent(activity, FeedBackActivity.class));
            }
                break;
            case 19010:
            case 19012: {
                // Both codes open page type 0 with "isNeedAutoBackup" set, while 19011 below opens
                // type 2 with "isNeedAutoRestore".
                Bundle backupArgs = new Bundle();
                backupArgs.putBoolean("isNeedAutoBackup", true);
                activity.navigateTo(0, backupArgs);
            }
                break;
            case 19011: {
                Bundle restoreArgs = new Bundle();
                restoreArgs.putBoolean("isNeedAutoRestore", true);
                activity.navigateTo(2, restoreArgs);
            }
                break;
            case 19024:
                activity.startActivity(new Intent(activity, VerifyPhoneActivity.class));
                break;
            case 19004:
                // The first-selection report is wanted only when pendingFlag is set and the
                // preference still asks for it. A message without a data bundle counts as no auto
                // backup on exit.
                boolean isNeedReport = activity.pendingFlag
                        && BackupPrefs.getInstance(KBackupApplication.mContext)
                        .isNeedToReportFirstSelBackupTab();
                Bundle poolBundle = msg.getData();
                boolean needAutoBackupWhenExit = false;
                if (poolBundle != null) {
                    needAutoBackupWhenExit = poolBundle.getBoolean("isNeedAutoBackupWhenExit", false);
                }
                activity.showSelectBackupItemsView(isNeedReport, needAutoBackupWhenExit);
                break;
            case 100001: {
                KLog.info(KLogFeature.pay,  "======end from google wallet update subscription end=====");
                activity.refreshUserInfo();
                // googleWalletPaid is consumed once. When it is set, it is cleared and the dialog
                // switches to state 3 with the space tip title; otherwise the dialog is only
                // dismissed.
                if (activity.googleWalletPaid) {
                    activity.googleWalletPaid = false;
                    activity.loadingDialog.show(3, R.string.space_tip_title);
                } else {
                    activity.loadingDialog.dismiss();
                }
            }
                break;
            case 110001: {
                PayPopupInfoc.getInstance().setCancelPopup((byte) 1);
                MainActivity.fragmentHelper.showById(1049);
            }
                break;
        }
        // This runs for codes without a case and for cases that broke out early, as long as the
        // error check did not return.
        activity.contentController.dispatchMessage(msg);
    }
}
