/*
 * Asks after a crash whether the report may be sent, using a dialog on an otherwise empty
 * activity. launch starts the activity in a new task with the report and dump key as extras.
 * onCreate reads them back and builds the dialog: submit calls sendReport and then finishes, while
 * the cancel button or cancelling the dialog only finishes. onDestroy dismisses a dialog that is
 * still showing, so it is not left attached to a finished activity.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.BmKInfoc.FeedbackCallback;
import com.drarivik.kbackup.BmKInfoc.FeedbackReporter;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.dialog.AlertDialog2;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;

/**
 * Shown after a crash: asks whether the crash report may be sent. Submit sends it as feedback,
 * with the dump key, entry "crash" and the phone's account email as contact; either button closes
 * the screen.
 */
public class CrashFeedbackActivity extends Activity {

    private static final String EXTRA_REPORT = "extra_crash_report";
    private static final String EXTRA_DUMP_KEY = "extra_crash_dump_key";

    private AlertDialog2 dialog;

    /**
     * Starts the prompt in a task of its own. False when it could not be started.
     */
    public static boolean launch(Context context, String report, String dumpKey) {
        try {
            Intent intent = new Intent(context, CrashFeedbackActivity.class);
            // Without FLAG_ACTIVITY_NEW_TASK, startActivity from a context that is not an
            // Activity, such as the application context, throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_REPORT, report);
            intent.putExtra(EXTRA_DUMP_KEY, dumpKey);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure to start is caught and returned as false, so the caller learns that the
            // prompt was not shown.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String report = getIntent().getStringExtra(EXTRA_REPORT);
        final String dumpKey = getIntent().getStringExtra(EXTRA_DUMP_KEY);
        dialog = new AliDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.crash_feedback_message)
                .setPositiveButton(R.string.feedback_commit_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        sendReport(report, dumpKey);
                        finish();
                    }
                })
                .setNegativeButton(R.string.feedback_dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finish();
                    }
                })
                .show();
    }

    private static void sendReport(String report, String dumpKey) {
        // The dump key goes in brackets on its own line before the report, so dump key "k1" and
        // report "trace" give "[k1]\ntrace". A null key sends the report alone.
        String content = dumpKey == null ? report : "[" + dumpKey + "]\n" + report;
        String contact = AccountUtils.getAccountEmail();
        FeedbackReporter reporter = FeedbackReporter.getInstance();
        // A null account email is sent as an empty contact string.
        reporter.setFeedback(content, contact == null ? "" : contact, null, null, "crash");
        // Both outcomes are ignored, so the user sees nothing whether or not the submission
        // succeeds.
        reporter.submit(new FeedbackCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
