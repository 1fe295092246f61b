/*
 * Wraps CalendarBackupTransfer with a network check and a pause flag and turns its replies into
 * lists of events sorted by outcome. backupChanged splits the events it sends into backed-up
 * events and keys that were not confirmed; deleteChanged maps the confirmed keys back to the event
 * objects; getEvents returns whatever a restore parsed. pause and resume only flip the flag here,
 * which is checked before each request and during the backup split loop.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.model.CalendarEvent;
import com.drarivik.kbackup.net.http.HttpClient2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public final class CalendarCloudTransferEngine {
    private Context context = null;
    /**
     * Set by pause and cleared by resume; a request already sent is not cancelled, but results
     * stop being sorted once it is seen.
     */
    private boolean paused = false;
    private CalendarBackupTransfer transfer = null;

    public CalendarCloudTransferEngine(Context context) {
        this.context = context;
        this.transfer = new CalendarBackupTransfer(this.context);
    }

    public int resume() {
        this.paused = false;
        return CalendarBackupTransfer.resume();
    }

    public int pause() {
        this.paused = true;
        return CalendarBackupTransfer.pause();
    }

    /**
     * Returns -3 without network and -1 when paused, before any request. Otherwise every event
     * ends up in backedups or its key in nonbackups, unless a pause stops the loop part way.
     */
    public int backupChanged(List<CalendarEvent> events, List<CalendarEvent> backedups, List<String> nonbackups, StringBuffer time) {

        int error = -1;
        if (!HttpClient2.isNetworkAvailable()) {
            error = -3;
            return error;
        }

        if (this.paused) {
            return error;
        }

        // 调用传输接口backupCalendarEvent进行被备份的统计信息的上传
        List<String> succeedUniqueKeys = new ArrayList<String>();
        error = transfer.backupEvents(events, time, succeedUniqueKeys); // 调用传输引擎进行传输
        // A set gives constant-time lookups while each event is checked against the confirmed
        // keys.
        Set<String> set = new HashSet<String>(succeedUniqueKeys);
        for (CalendarEvent e : events) {
            // 如果传输暂停，那么不改变传输的文件
            if (this.paused)
                return error;
            // 更新备份状态
            String uniqueKey = e.getUniqueKey();
            if (set.contains(uniqueKey)) {
                backedups.add(e);
            } else {
                nonbackups.add(uniqueKey);
            }
        }

        // Compares counts only: with 5 events and 5 confirmed keys it returns 0; with 3 confirmed
        // it returns the server's error, which is still 0 when the server reported success for a
        // partial batch.
        if (succeedUniqueKeys.size() == events.size())
            return 0;
        else
            return error;
    }

    /**
     * Unlike backupChanged, a pause here also returns -3. Confirmed keys are turned back into
     * events and added to deleted; the server error is returned as is.
     */
    public int deleteChanged(List<CalendarEvent> events, List<CalendarEvent> deleted, StringBuffer time) {

        int error = -1;
        if (!HttpClient2.isNetworkAvailable() || this.paused) {
            error = -3;
            return error;
        }


        // Hashtable rejects null keys, so an event whose unique key is null throws
        // NullPointerException here; with duplicate keys the later event replaces the earlier one
        // in the table.
        Hashtable<String, CalendarEvent> eventHashtable = new Hashtable<String, CalendarEvent>();

        List<String> events4delete = new ArrayList<String>();
        for (CalendarEvent e : events) {
            eventHashtable.put(e.getUniqueKey(), e);
            events4delete.add(e.getUniqueKey());
        }

        List<String> succeedUniqueKeys = new ArrayList<String>();
        error = transfer.deleteEvents(events4delete, time, succeedUniqueKeys);

        for (String uniquekey : succeedUniqueKeys) {
            CalendarEvent e = eventHashtable.get(uniquekey);
            // Confirmed keys that were not in the request find no event and are ignored.
            if (e != null)
                deleted.add(e);
        }

        return error; // 局部失败也认为是成功
    }

    // 恢复云端备份文件
    public List<CalendarEvent> getEvents(StringBuffer time) {
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        try {
            transfer.restoreEvents(time, events);
        } catch (Exception ex) {
            KLog.error(KLogFeature.scan, "CalendarCloudTransferEngine.gets:" + ex.getMessage());
        }

        return events;
    }
}
