/*
 * Counts call activity for an analytics report. notifyNewCallLogData and notifyNewContactData add
 * per-batch counts to running totals kept in BackupSettings. register() schedules a repeating
 * alarm whose receiver reads those totals, copies them into an instance through the chained
 * setters and calls report(), which sends them through InfocInitializer and zeroes the instance.
 * The BackupSettings keys are the state shared with the receiver, so their spelling must match in
 * both classes. A separate flag records whether the first contact scan has happened.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.MessageItem;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.database.CallLogDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BmKInfoc_Calling_Actions {

    /**
     * One shared receiver instance, so unregister() removes the same object that register() added.
     */
    private static BmKInfoc_Calling_Actions$AlarmReceiver alarmReceiver = new BmKInfoc_Calling_Actions$AlarmReceiver();

    /**
     * Per-report values filled by the setters; they leave the object only through report().
     */
    private int dailyCall;
    private int dailyIncoming;
    private int dailyOutgoing;
    private int dailyUnknownIncoming;
    private int unknownIncoming10Min;
    private int unknownIncoming1Day;

    /**
     * Defaults to true until clearFirstContactScan() stores false.
     */
    public static boolean isFirstContactScan() {
        return BackupSettings.getInstance(KBackupApplication.mContext)
                .isEnabledFor("BmKInfoc_Calling_Actions_is_first_contact_scan", true);
    }

    public static void clearFirstContactScan() {
        BackupSettings.getInstance(KBackupApplication.mContext)
                .setEnabledFor("BmKInfoc_Calling_Actions_is_first_contact_scan", false);
    }

    public BmKInfoc_Calling_Actions() {
        resetCounters();
    }

    /**
     * Adds counts from a batch of changed call log entries to the stored daily totals. Each
     * MessageItem is read as a call: body holds the call time in milliseconds as text, sender the
     * call type as text, receiver the number, and title the name shown for it. Only entries from
     * the last 24 hours count, and a number counts at most once per direction per batch.
     */
    public static void notifyNewCallLogData(final Map<String, MessageItem> newDatas,
                                            final List<String> keysOfChanged,
                                            final CallLogDao callLogDao) {

        KLog.debug(KLogFeature.backup,
                "BmKInfoc_Calling_Actions notifyNewCallLogData begin");

        // Call types are compared as strings because MessageItem carries the type in sender as
        // text.
        String typeIn       = String.valueOf(CallLog.Calls.INCOMING_TYPE);
        String typeOut      = String.valueOf(CallLog.Calls.OUTGOING_TYPE);
        String typeMissed   = String.valueOf(CallLog.Calls.MISSED_TYPE);

        // Numbers already counted in this batch, one set per direction, so repeated calls from one
        // number add only 1.
        Set<String> unknownIncomingSet = new HashSet<String>();
        Set<String> outcomingSet = new HashSet<String>();

        // Stored history for a number is searched back only to the last report, so "already seen"
        // means seen in the current reporting period.
        long lastSendTime = BackupSettings.getInstance(KBackupApplication.mContext)
                .getLong("BmKInfoc_Calling_Actions_last_send_time", 0);

        long oneDayAgo = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;

        int dailyUnknownIncoming = 0;
        int dailyIncoming = 0;
        int dailyOutgoing = 0;

        for (String key : keysOfChanged) {
            MessageItem value = newDatas.get(key);
            long date = 0;
            // If the body cannot be parsed, date stays 0. A key missing from newDatas makes
            // getBody throw on null and also leaves 0. Either way the entry takes the invalid-date
            // branch below.
            try {
                date = Long.parseLong(value.getBody());
            } catch (final Exception ex) {
            }

            if (value != null && date >= oneDayAgo) {
                boolean answered = false;
                boolean receivedByMe = false;

                // answered turns true when the stored history since the last report holds an
                // incoming or missed call for this number. receivedByMe turns true when it holds
                // an outgoing one. The loop stops once both are known.
                List<MessageItem> presents = callLogDao.findByNumberSince(value.getReceiver(), lastSendTime);
                for (MessageItem present : presents) {
                    if (!answered && (present.getSender().equals(typeIn) || present.getSender().equals(typeMissed))) {
                        answered = true;
                    } else if (!receivedByMe && present.getSender().equals(typeOut)) {
                        receivedByMe = true;
                    }
                    if (answered && receivedByMe) {
                        break;
                    }
                }

                // An incoming or missed entry counts only when no such call was stored for the
                // number this period. Example: two missed calls from a new number in one batch
                // give dailyIncoming 1, not 2.
                if (!answered && (value.getSender().equals(typeIn) || value.getSender().equals(typeMissed))) {
                    if (unknownIncomingSet.contains(value.getReceiver())) {
                        continue;
                    }

                    dailyIncoming++;

                    // The caller counts as unknown when the title is empty or merely repeats the
                    // number, e.g. title "5551234" for number "5551234".
                    if (!TextUtils.isEmpty(value.getTitle())) {
                        if (value.getTitle().equals(value.getReceiver())) {
                            dailyUnknownIncoming++;
                        }
                    } else {
                        dailyUnknownIncoming++;
                    }

                    unknownIncomingSet.add(value.getReceiver());
                } else if (!receivedByMe && value.getSender().equals(typeOut)) {
                    if (outcomingSet.contains(value.getReceiver())) {
                        continue;
                    }
                    dailyOutgoing++;
                    outcomingSet.add(value.getReceiver());
                }

            } else {
                KLog.debug(KLogFeature.scan,
                        "BmKInfoc_Calling_Actions notifyNewCallLogData invalid call log date : " + date);
            }
        }

        // Batch counts are added to the stored totals rather than replacing them; the alarm
        // receiver zeroes the totals after each report.
        StringBuilder logBuilder = new StringBuilder("[ ");
        int beforeDailyIncoming = BackupSettings.getInstance(KBackupApplication.mContext)
                .getInt("BmKInfoc_Calling_Actions_daily_incoming", 0);
        BackupSettings.getInstance(KBackupApplication.mContext)
                .putInt("BmKInfoc_Calling_Actions_daily_incoming", beforeDailyIncoming + dailyIncoming);
        logBuilder.append(beforeDailyIncoming + dailyIncoming).append(" , ");

        int beforeDailyOutgoing = BackupSettings.getInstance(KBackupApplication.mContext)
                .getInt("BmKInfoc_Calling_Actions_daily_outgoing", 0);
        BackupSettings.getInstance(KBackupApplication.mContext)
                .putInt("BmKInfoc_Calling_Actions_daily_outgoing", beforeDailyOutgoing + dailyOutgoing);
        logBuilder.append(beforeDailyOutgoing + dailyOutgoing).append(" , ");

        int beforeDailyUnknownIncoming = BackupSettings.getInstance(KBackupApplication.mContext)
                .getInt("BmKInfoc_Calling_Actions_daily_unknown_incoming", 0);
        BackupSettings.getInstance(KBackupApplication.mContext)
                .putInt("BmKInfoc_Calling_Actions_daily_unknown_incoming", beforeDailyUnknownIncoming + dailyUnknownIncoming);
        logBuilder.append(beforeDailyUnknownIncoming + dailyUnknownIncoming).append(" ] ");

        KLog.debug(KLogFeature.backup,
                "BmKInfoc_Calling_Actions notifyNewCallLogData end : " + logBuilder.toString());
    }

    /**
     * Adds counts for newly added contacts. Each phone whose getName() value is non-empty is
     * looked up as a number. unknownIncoming1Day grows by one when the call log holds an entry for
     * it from the last 24 hours. unknownIncoming10Min also grows when an entry falls in the last
     * 10 minutes. Example: one phone called 2 h ago and another called 5 min ago add 2 and 1.
     */
    public static void notifyNewContactData(final Map<String, ContactRecord> newDatas,
                                            final List<String> keysOfAdded) {

        KLog.debug(KLogFeature.backup,
                "BmKInfoc_Calling_Actions notifyNewContactData begin");

        CallLogDao callLogDao = new CallLogDao(KBackupApplication.mContext);

        int unknownIncoming1Day = 0;
        int unknownIncoming10Min = 0;
        long current = System.currentTimeMillis();

        for (String key : keysOfAdded) {
            ContactRecord value = newDatas.get(key);
            if (value.getPhones() != null) {
                for (TripleRecord phone : value.getPhones()) {
                    if (!TextUtils.isEmpty(phone.getName())) {
                        List<MessageItem> presents = callLogDao.findByNumberSince(phone.getName(), current - DateUtils.DAY_IN_MILLIS);
                        if (presents != null && presents.size() > 0) {
                            unknownIncoming1Day++;

                            // This is checked only after a 1-day hit, so within a batch the
                            // 10-minute count never exceeds the 1-day count.
                            presents = callLogDao.findByNumberSince(phone.getName(), current - (DateUtils.MINUTE_IN_MILLIS * 10));
                            if (presents != null && presents.size() > 0) {
                                unknownIncoming10Min++;
                            }
                        }
                    }
                }
            }
        }

        StringBuilder logBuilder = new StringBuilder(" [ ");
        // Batch counts add to the stored totals under the same keys the alarm receiver reads and
        // resets.
        int beforeUnknownIncoming10Min = BackupSettings.getInstance(KBackupApplication.mContext)
                .getInt("BmKInfoc_Calling_Actions_unkonwn_incoming_10_min", 0);
        BackupSettings.getInstance(KBackupApplication.mContext)
                .putInt("BmKInfoc_Calling_Actions_unkonwn_incoming_10_min", beforeUnknownIncoming10Min + unknownIncoming10Min);
        logBuilder.append(beforeUnknownIncoming10Min + unknownIncoming10Min).append(" , ");

        int beforeUnknownIncoming1Day = BackupSettings.getInstance(KBackupApplication.mContext)
                .getInt("BmKInfoc_Calling_Actions_unkonwn_incoming_1_day", 0);
        BackupSettings.getInstance(KBackupApplication.mContext)
                .putInt("BmKInfoc_Calling_Actions_unkonwn_incoming_1_day", beforeUnknownIncoming1Day + unknownIncoming1Day);
        logBuilder.append(beforeUnknownIncoming1Day + unknownIncoming1Day).append(" ] ");

        KLog.debug(KLogFeature.backup,
                "BmKInfoc_Calling_Actions notifyNewContactData end : " + logBuilder.toString());
    }

    /**
     * Registers the shared receiver on this context, then sets an RTC alarm that first fires 30
     * minutes from now and repeats every 24 hours. RTC does not wake a sleeping device. The same
     * action and request code 0 give an equal PendingIntent each time, so calling this again
     * replaces the earlier alarm instead of adding one.
     */
    public static void register(final Context context) {
        context.registerReceiver(alarmReceiver, new IntentFilter("com.drarivik.kbackup.infoc.calling_actions.alarm"));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.drarivik.kbackup.infoc.calling_actions.alarm"), 0);
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + (DateUtils.MINUTE_IN_MILLIS * 30),
                DateUtils.DAY_IN_MILLIS, pi);
    }

    public static void unregister(final Context context) {
        // Only the receiver is removed; the alarm scheduled by register() remains set.
        context.unregisterReceiver(alarmReceiver);
    }

    /**
     * Called by the constructor and after every report, so one instance can be filled and reported
     * again.
     */
    private void resetCounters() {
        dailyCall = 0;
        dailyIncoming = 0;
        dailyOutgoing = 0;
        dailyUnknownIncoming = 0;
        unknownIncoming10Min = 0;
        unknownIncoming1Day = 0;
    }

    /**
     * Each setter returns this, so the alarm receiver chains them before report().
     */
    public final BmKInfoc_Calling_Actions setDailyCall(final int dailyCall) {
        this.dailyCall = dailyCall;
        return this;
    }

    public final BmKInfoc_Calling_Actions setDailyIncoming(final int dailyIncoming) {
        this.dailyIncoming = dailyIncoming;
        return this;
    }

    public final BmKInfoc_Calling_Actions setDailyOutgoing(final int dailyOutgoing) {
        this.dailyOutgoing = dailyOutgoing;
        return this;
    }

    public final BmKInfoc_Calling_Actions setDailyUnknownIncoming(final int dailyUnknownIncoming) {
        this.dailyUnknownIncoming = dailyUnknownIncoming;
        return this;
    }

    public final BmKInfoc_Calling_Actions setUnknownIncoming10Min(final int unknownIncoming10M) {
        this.unknownIncoming10Min = unknownIncoming10M;
        return this;
    }

    public final BmKInfoc_Calling_Actions setUnknownIncoming1Day(final int unknownIncoming1Day) {
        this.unknownIncoming1Day = unknownIncoming1Day;
        return this;
    }

    /**
     * Values are sent as strings; dailyOutgoing goes out under the key "daily_outcoming".
     */
    public final void report() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("daily_call", String.valueOf(dailyCall));
        map.put("daily_incoming", String.valueOf(dailyIncoming));
        map.put("daily_outcoming", String.valueOf(dailyOutgoing));
        map.put("daily_unknown_incoming", String.valueOf(dailyUnknownIncoming));
        map.put("unknown_incoming_10min", String.valueOf(unknownIncoming10Min));
        map.put("unknown_incoming_1day", String.valueOf(unknownIncoming1Day));

        InfocInitializer.report(map, "cmb_calling_actions", false);

        KLog.debug(KLogFeature.backup, "cmb_calling_actions : " + buildQuery(map));

        // Zeroed after sending, so a reused instance cannot report the same numbers twice.
        resetCounters();
    }

    /**
     * Joins entries as key=value pairs separated by '&' for the debug log, in HashMap iteration
     * order. For {daily_call=5} the result is "daily_call=5"; an empty map gives "".
     */
    private static String buildQuery(final Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
