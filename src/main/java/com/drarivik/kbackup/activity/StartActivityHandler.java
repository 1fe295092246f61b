/*
 * Drives the start screen from messages. Codes sent by the status poll thread are turned into
 * follow-up codes through StartActivity.postMessage. Each follow-up code has its own case here,
 * which runs a final step and finishes the activity. For example, status 1 arrives as 7000, maps
 * to 7002, and the 7002 case calls goIn and then finish. Three of the four final cases check
 * StartActivity.exited first and do nothing once it is set.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;
import android.util.Log;

import com.drarivik.kbackup.cache.CacheClearHandler;

final class StartActivityHandler extends CacheClearHandler {

    @Override
    public void handleMessage(Message msg) {
        // The base CacheClearHandler sees every message first; this switch then handles the
        // startup codes.
        super.handleMessage(msg);

        switch (msg.what) {
            case 70001: // MessageDef.MSG_KILL_REPORT_TIMER:
                Log.d("StartActivity", "MessageDef.MSG_KILL_REPORT_TIMER");
                // Cancels the timer before releasing it. A null timer means there is nothing to
                // stop.
                if (activity.timer != null) {
                    Log.d("StartActivity", "mTimer != null");
                    activity.timer.cancel();
                    StartActivity.releaseReportTimer(activity);
                }
                return;
            case 40001: {
                // arg1 carries the result code. The activity finishes whatever the code is.
                int resCode = msg.arg1;
                StartActivity.handleResultCode(activity, resCode);
                activity.finish();
            }
                break;
            case 12008:
                if (!StartActivity.exited) {
                    // Resets the start timestamp only while the activity has not exited.
                    activity.startTime = System.currentTimeMillis();
                }
                break;
            case 7018:
                StartActivity.postMessage(activity, 7020);
                break;
            case 7019:
                StartActivity.postMessage(activity, 12002);
                break;
            case 40002:
                StartActivity.postMessage(activity, 40003);
                break;
            case 7000:
                StartActivity.postMessage(activity, 7002);
                break;
            case 7008:
                StartActivity.postMessage(activity, 12002);
                break;
            case 7020:
                if (!StartActivity.exited) {
                    StartActivity.handleCorpusUpdateFail(activity);
                    activity.finish();
                }
                break;
            case 40003:
                if (!StartActivity.exited) {
                    StartActivity.showNetFlash(activity);
                    activity.finish();
                }
                break;
            case 7002:
                if (!StartActivity.exited) {
                    StartActivity.goIn(activity);
                    activity.finish();
                }
                break;
            case 12002:
                // Init failure is handled even after exit, unlike the other final cases.
                StartActivity.handleInitFail(activity);
                activity.finish();
                break;
            default:
                break;
        }
    }

    private StartActivityHandler(final StartActivity activity) {
        this.activity = activity;
    }

    // Package-visible constructor used by the enclosing activity.
    StartActivityHandler(final StartActivity activity, final byte unused) {
        this(activity);
    }

    final StartActivity activity;
}
