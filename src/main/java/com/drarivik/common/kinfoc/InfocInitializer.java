/*
 * Collects statistics records in memory. report copies a record's fields, together with its table
 * and a timestamp, into a bounded queue kept in arrival order. It skips the record when reporting
 * is disabled and the table was not added through addReportTables. All state is static, and every
 * method touching it is synchronized on the class. reportReferral turns the install referral saved
 * in the kinfoc_referral preferences into one record and marks its date as handled.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.utils.SharedPrefs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统计上报的入口：各上报类把一条记录（表名 + 字段）交给这里，记录按到达顺序留在内存队列里；
 * 代码没有给出上报地址，这里不发送。用户关闭上报时只保留 addReportTables 加入的表。
 */
public final class InfocInitializer {

    /** 队列最多保留的记录数，超出时丢弃最早的记录 */
    private static final int MAX_RECORDS = 1000;

    /**
     * Set by init, preferring the application context, so no activity is held.
     */
    private static Context context = null;
    private static boolean reportEnabled = true;
    /**
     * Tables that bypass reportEnabled; entries are only ever added.
     */
    private static final Set<String> alwaysReportTables = new HashSet<String>();
    private static final LinkedList<Record> records = new LinkedList<Record>();

    /**
     * 一条上报记录。force 是调用方要求立即上报的标记，随记录保存。
     */
    public static final class Record {
        public final String table;
        public final Map<String, String> data;
        public final boolean force;
        public final long time;

        Record(String table, Map<String, String> data, boolean force) {
            this.table = table;
            this.data = data;
            this.force = force;
            // Taken when the record is queued, not when the event happened.
            this.time = System.currentTimeMillis();
        }
    }

    public static synchronized void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static synchronized void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    /**
     * 这些表在关闭上报时仍然上报（如用户提交反馈时附带的备份、还原结果）
     */
    public static synchronized void addReportTables(List<String> tables) {
        if (tables != null) {
            alwaysReportTables.addAll(tables);
        }
    }

    /**
     * 上报一条记录，字段在调用时复制
     */
    public static synchronized void report(Map<String, String> data, String table, boolean force) {
        if (data == null || table == null) {
            return;
        }
        // Disabled reporting drops everything except tables in alwaysReportTables.
        if (!reportEnabled && !alwaysReportTables.contains(table)) {
            return;
        }
        // The map is copied so later changes by the caller don't alter the queued record. With
        // 1000 already queued, the 1001st add evicts the oldest and the size stays at 1000.
        records.add(new Record(table, new HashMap<String, String>(data), force));
        while (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
    }

    /**
     * 上报 ReferrerReceiver 保存的安装来源（kinfoc_referral），每次安装来源只上报一次
     */
    public static void reportReferral(Context ctx) {
        if (ctx == null) {
            return;
        }
        SharedPreferences prefs = ctx.getSharedPreferences("kinfoc_referral", Context.MODE_PRIVATE);
        long date = prefs.getLong("date", 0);
        // No saved date means nothing to report. A date equal to reported_date was already
        // handled, so each distinct date is queued once.
        if (date == 0 || date == prefs.getLong("reported_date", 0)) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only string values are copied; long entries such as date and reported_date are
            // skipped.
            if (entry.getValue() instanceof String) {
                data.put(entry.getKey(), (String) entry.getValue());
            }
        }
        // The date is sent in seconds, e.g. a stored 1234567 ms gives "1234".
        data.put("date", "" + date / 1000);
        report(data, "cmb_referral", true);
        // Recorded after report returns, marking this date as handled.
        SharedPrefs.commitEditor(prefs.edit().putLong("reported_date", date));
    }
}
