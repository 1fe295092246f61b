/*
 * Handles the daily statistics alarm. When the last report is far enough back, it reads the call
 * counters that BmKInfoc_Calling_Actions accumulated in BackupSettings, sends them as one report,
 * zeroes them and stores the send time. The steps run in that order: time check, report, reset,
 * then timestamp. Counts added after the reset therefore go into the next period.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;

public class BmKInfoc_Calling_Actions$AlarmReceiver extends BroadcastReceiver {

        /**
         * Reports the accumulated call statistics at most about once a day.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Intents with any other action are ignored.
            if (intent.getAction().equals("com.drarivik.kbackup.infoc.calling_actions.alarm")) {
                KLog.debug(KLogFeature.backup,
                        "BmKInfoc_Calling_Actions : prepare to send");

                // This is 0 when no report was ever sent, so the first alarm after install always
                // reports.
                long lastSendTime = BackupSettings.getInstance(context)
                        .getLong("BmKInfoc_Calling_Actions_last_send_time", 0);

                // The threshold is 15 minutes short of a day, so a daily repeating alarm that
                // fires a little early still reports. A gap of 23.9 h (86,040,000 ms) passes; a
                // second alarm 2 h after a report (7,200,000 ms) does not.
                long current = System.currentTimeMillis();
                // 23.75 hours
                if (current - lastSendTime >= 85500000L) {

                    int unknownIncoming10Min = BackupSettings.getInstance(KBackupApplication.mContext)
                            .getInt("BmKInfoc_Calling_Actions_unkonwn_incoming_10_min", 0);
                    int unknownIncoming1Day = BackupSettings.getInstance(KBackupApplication.mContext)
                            .getInt("BmKInfoc_Calling_Actions_unkonwn_incoming_1_day", 0);

                    int dailyIncoming = BackupSettings.getInstance(KBackupApplication.mContext)
                            .getInt("BmKInfoc_Calling_Actions_daily_incoming", 0);
                    int dailyOutgoing = BackupSettings.getInstance(KBackupApplication.mContext)
                            .getInt("BmKInfoc_Calling_Actions_daily_outgoing", 0);
                    int dailyUnknownIncoming = BackupSettings.getInstance(KBackupApplication.mContext)
                            .getInt("BmKInfoc_Calling_Actions_daily_unknown_incoming", 0);

                    // dailyCall is derived as incoming plus outgoing; for example, 3 + 2 gives 5.
                    new BmKInfoc_Calling_Actions()
                            .setDailyCall(dailyIncoming + dailyOutgoing)
                            .setDailyIncoming(dailyIncoming)
                            .setDailyOutgoing(dailyOutgoing)
                            .setDailyUnknownIncoming(dailyUnknownIncoming)
                            .setUnknownIncoming10Min(unknownIncoming10Min)
                            .setUnknownIncoming1Day(unknownIncoming1Day)
                            .report();

                    // The counters are zeroed only after report() returns. If report() throws, the
                    // counters and the send time stay untouched for the next alarm.
                    BackupSettings.getInstance(KBackupApplication.mContext)
                            .putInt("BmKInfoc_Calling_Actions_unkonwn_incoming_10_min", 0);
                    BackupSettings.getInstance(KBackupApplication.mContext)
                            .putInt("BmKInfoc_Calling_Actions_unkonwn_incoming_1_day", 0);
                    BackupSettings.getInstance(KBackupApplication.mContext)
                            .putInt("BmKInfoc_Calling_Actions_daily_incoming", 0);
                    BackupSettings.getInstance(KBackupApplication.mContext)
                            .putInt("BmKInfoc_Calling_Actions_daily_outgoing", 0);
                    BackupSettings.getInstance(KBackupApplication.mContext)
                            .putInt("BmKInfoc_Calling_Actions_daily_unknown_incoming", 0);

                    // Written last, so the window restarts from this report.
                    BackupSettings.getInstance(context)
                            .putLong("BmKInfoc_Calling_Actions_last_send_time", current);
                }
            }

        }

}
