/*
 * Runs a payment or upgrade request off the main thread and reports the outcome to a
 * caller-supplied Handler as integer message codes. The constructor builds a PaymentClient from
 * the application context and keeps the handler. Each startRequest call then spawns its own
 * AsyncTask, whose background work calls the client, asks the backup engine for cloud quota on
 * success, and posts one message per request. If the handler is null, the network call still runs
 * but nothing is posted.
 */
package com.drarivik.kbackup.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.PaymentClient;
import com.drarivik.kbackup.net.PaymentResult;

public final class BackupRequestController {

    /**
     * Shared by every task this controller starts, so tasks started in quick succession use the
     * same client and handler.
     */
    PaymentClient netClient = null;
    Handler handler = null;

    public BackupRequestController(Handler handler) {
        netClient = new PaymentClient(KBackupApplication.mContext);
        this.handler = handler;
    }

    public final void startRequest(final String resId, final String userEmail,
            final int requestType, final String url) {

        // doInBackground runs on a worker thread; the posted messages are the only channel that
        // carries results back to the handler's thread.
        new AsyncTask() {

            @Override
            protected final Object doInBackground(Object[] params) {
                PaymentResult result = null;
                // A requestType of exactly 2 selects payWithStripe; any other value falls through
                // to upgradeWithStripe.
                if (requestType == 2) {
                    result = netClient.payWithStripe(userEmail, resId, url);

                    if (handler != null) {
                        // An errorCode of 0 means success: both quota getters are called before
                        // 24001 is posted with the email as obj, so that refresh is issued before
                        // the handler hears of success.
                        if (result.errorCode == 0) {
                            BackupEngineClient.getInstance().getCloudQuotaA();
                            BackupEngineClient.getInstance().getCloudQuotaB();

                            Message msg = handler.obtainMessage();
                            msg.obj = userEmail;
                            msg.what = 24001;
                            handler.sendMessage(msg);
                        } else {
                            // Failure codes -25006 and -25005 share 24002, -25010 posts 24005
                            // carrying stripeCode, and -25009 posts 24004. Any other nonzero code
                            // posts 24003; for example -25001 gives 24003.
                            switch (result.errorCode) {
                                case -25006:
                                case -25005:
                                    handler.sendEmptyMessage(24002);
                                    break;
                                case -25010:
                                    Message msg = handler.obtainMessage();
                                    msg.obj = result.stripeCode;
                                    msg.what = 24005;
                                    handler.sendMessage(msg);
                                    break;
                                case -25009:
                                    handler.sendEmptyMessage(24004);
                                    break;
                                default:
                                    handler.sendEmptyMessage(24003);
                                    break;
                            }

                        }
                    }
                } else {
                    result = netClient.upgradeWithStripe(userEmail, resId, url);
                    if (handler != null) {
                        if (result.errorCode == 0) {
                            BackupEngineClient.getInstance().getCloudQuotaA();
                            BackupEngineClient.getInstance().getCloudQuotaB();

                            Message msg = handler.obtainMessage();
                            msg.obj = userEmail;
                            msg.what = 24001;
                            handler.sendMessage(msg);
                        } else {
                            // The upgrade path checks the -27xxx codes in the same pattern as the
                            // -25xxx codes above, so the handler gets the same message codes
                            // whichever request type ran.
                            switch (result.errorCode) {
                                case -27006:
                                case -27005:
                                    handler.sendEmptyMessage(24002);
                                    break;
                                case -27010:
                                    Message msg = handler.obtainMessage();
                                    msg.obj = result.stripeCode;
                                    msg.what = 24005;
                                    handler.sendMessage(msg);
                                    break;
                                case -27009:
                                    handler.sendEmptyMessage(24004);
                                    break;
                                default:
                                    handler.sendEmptyMessage(24003);
                                    break;
                            }
                        }
                    }
                }
                // Nothing is returned; the only results are the messages sent to the handler.
                return null;
            }
        }.execute(new Void[0]);
    }

}
