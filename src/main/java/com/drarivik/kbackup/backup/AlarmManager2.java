/*
 * Keeps an in-memory view of the calendar events on the device and in the cloud, both keyed by an
 * MD5 hash of each event's calendar and main fields, and lets callers check, back up, restore or
 * delete events by that key. scan and scanChanged fill localEvents from the calendar provider and
 * cloudEvents from the calendar engine. A newly seen key that the other side lacks becomes checked
 * for backup or for restore. The update and set methods edit those check sets, prepareBackup and
 * prepareRestore turn them into pending lists, and backup and restore consume the lists and move
 * keys between the maps. backup, restore and deleteItems hold the lock only around map updates,
 * and each event counts as 512 bytes in every size reported to the TaskListener under category
 * TYPE.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.aidl.CalendarItem;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.model.CalendarEvent;
import com.drarivik.kbackup.net.CalendarCloudTransferEngine;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.LabeledCount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Scan, backup, restore and cloud delete of the calendar events (category 4). The local events
 * are read from the calendar provider and the cloud events from the event service on every
 * scan, so the state lives in memory: an event is local, in the cloud, or both, by its unique
 * key. Local events missing from the cloud are checked for backup, cloud events missing locally
 * for restore.
 */
public final class AlarmManager2 {
    /**
     * Category number passed as the first argument of every reporter call in this class.
     */
    private static final int TYPE = 4;

    /** Scan flags of the engine: the local calendar and the cloud events. */
    private static final int SCAN_LOCAL = 0x4000 | 0x8000;
    /**
     * A flags value may carry both local and cloud bits; scan then reads the local side first and
     * the cloud side second.
     */
    private static final int SCAN_CLOUD = 0x10000;

    /**
     * readDetails reads the rows of both tables by event_id into JSON for backup, and insertEvent
     * writes reminder rows back from that JSON on restore.
     */
    private static final Uri remindersUri = Uri.parse("content://" + CalendarAuthority.authority + "/reminders");
    private static final Uri attendeesUri = Uri.parse("content://" + CalendarAuthority.authority + "/attendees");

    private final Context context;
    private final TaskListener reporter;
    /**
     * The only cloud client used here: getEvents for scans, backupChanged and deleteChanged for
     * uploads and deletions, and pause and resume.
     */
    private final CalendarCloudTransferEngine calendarEngine;

    /**
     * Unique key to the event read from the provider on the last local scan, in cursor order;
     * restore also stores the cloud copy for each key it wrote.
     */
    private final Map<String, CalendarEvent> localEvents = new LinkedHashMap<String, CalendarEvent>();
    /**
     * Unique key to the live cloud events of the last cloud scan, plus those backup uploaded and
     * minus those deleteItems removed.
     */
    private final Map<String, CalendarEvent> cloudEvents = new LinkedHashMap<String, CalendarEvent>();
    /** Calendar key to the id of the local calendar holding it. */
    private final Map<String, Integer> calendarIds = new HashMap<String, Integer>();
    /**
     * Calendar key to calendar_color; toItems prefers it over the event's own color.
     */
    private final Map<String, Integer> calendarColors = new HashMap<String, Integer>();
    /**
     * Keys checked for backup; each rescan trims it to keys still on the device, and a cloud scan
     * drops keys the cloud holds.
     */
    private final Set<String> backupChecked = new HashSet<String>();
    private final Set<String> restoreChecked = new HashSet<String>();
    /**
     * Filled as given by removeItems; keys are only matched against cloudEvents when deleteItems
     * runs.
     */
    private final Set<String> deleteChecked = new HashSet<String>();

    /**
     * Set by prepareBackup and taken and cleared by backup, so one prepare feeds at most one
     * upload.
     */
    private List<CalendarEvent> pendingBackup;
    private List<CalendarEvent> pendingRestore;
    /**
     * Sizes given by setSizes; startBackup uses them instead of the checked-event stats until
     * reset clears them.
     */
    private long[] taskSizes;
    /**
     * Number removed by the last deleteItems; 0 when it had nothing to send.
     */
    private int deletedCount;
    /**
     * Read by restore between events; pause and resume set it without taking the lock.
     */
    private boolean paused;

    /**
     * The engine passes its cloud engine too; the event service has its own client, the calendar
     * engine.
     */
    public AlarmManager2(Context context, TaskListener reporter, CalendarCloudTransferEngine calendarEngine,
            CloudTransferEngine cloudEngine) {
        this.context = context;
        this.reporter = reporter;
        this.calendarEngine = calendarEngine;
    }

    /**
     * Reads the local events (local flags) and the cloud events (cloud flag). Returns the number
     * of local events, or of cloud events for a cloud-only scan.
     */
    public synchronized int scan(int flags, boolean foreground) {
        int count = 0;
        if ((flags & SCAN_LOCAL) != 0) {
            count = scanLocal();
        }
        if ((flags & SCAN_CLOUD) != 0) {
            int cloud = scanCloud();
            // With both flag groups the local count wins, e.g. 10 local and 7 cloud events return
            // 10, while the cloud flag alone returns 7; with neither flag nothing is read and 0 is
            // returned.
            if ((flags & SCAN_LOCAL) == 0) {
                count = cloud;
            }
        }
        return count;
    }

    /**
     * Reads the local events again and returns how many appeared or disappeared.
     */
    public synchronized int scanChanged(int types, boolean full) {
        // Each current key that cannot be removed from this copy has appeared, and whatever is
        // left in the copy has disappeared. Example: before {a,b,c}, after {b,c,d}: d counts 1, a
        // remains, result 2.
        Set<String> before = new HashSet<String>(localEvents.keySet());
        scanLocal();
        int changed = 0;
        for (String key : localEvents.keySet()) {
            if (!before.remove(key)) {
                changed++;
            }
        }
        return changed + before.size();
    }

    /**
     * True when the cloud list must be read again: an entry reports a change (count 1), or names
     * an event this manager does not hold.
     */
    public synchronized boolean hasChanged(List<LabeledCount> dirtyCounts) {
        List<String> labels = new ArrayList<String>();
        for (LabeledCount lc : dirtyCounts) {
            // A count of 1 returns at once without looking at later entries.
            if (lc.count == 1) {
                return true;
            }
            labels.add(lc.label);
        }
        // Otherwise every label must be a cloud key, e.g. labels {k1,k2} with only k1 held return
        // true; an empty list returns false.
        return !cloudEvents.keySet().containsAll(labels);
    }

    private int scanLocal() {
        // Calendars load first because readEvent derives each event's calendar key, and through it
        // the unique key, from calendarIds.
        loadCalendars();
        Map<String, CalendarEvent> events = new LinkedHashMap<String, CalendarEvent>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(EventsTable.eventsUri, null, "deleted = ?", new String[] { "0" }, null);
            while (cursor != null && cursor.moveToNext()) {
                CalendarEvent event = readEvent(cursor);
                // Two rows with the same unique key collapse into one entry, the later row
                // winning.
                events.put(event.getUniqueKey(), event);
            }
        } catch (Exception ex) {
            // The failure is only logged; the rows read until then still become the new local set
            // below.
            KLog.error(KLogFeature.scan, "扫描本地日程异常, 异常信息:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only keys new to this scan and absent from the cloud get checked, so an uncheck of an
        // already known event survives a rescan.
        for (String key : events.keySet()) {
            if (!localEvents.containsKey(key) && !cloudEvents.containsKey(key)) {
                backupChecked.add(key);
            }
        }
        localEvents.clear();
        localEvents.putAll(events);
        // Drops backup checks of events no longer on the device.
        backupChecked.retainAll(localEvents.keySet());
        return localEvents.size();
    }

    private int scanCloud() {
        List<CalendarEvent> events = calendarEngine.getEvents(new StringBuffer());
        Map<String, CalendarEvent> cloud = new LinkedHashMap<String, CalendarEvent>();
        for (CalendarEvent event : events) {
            // Deleted entries and entries without a unique key are left out of the cloud set.
            if (!event.isDel() && event.getUniqueKey() != null) {
                cloud.put(event.getUniqueKey(), event);
            }
        }
        // Same rule as the local scan: only keys new to the cloud and missing on the device become
        // checked for restore.
        for (String key : cloud.keySet()) {
            if (!cloudEvents.containsKey(key) && !localEvents.containsKey(key)) {
                restoreChecked.add(key);
            }
        }
        cloudEvents.clear();
        cloudEvents.putAll(cloud);
        restoreChecked.retainAll(cloudEvents.keySet());
        // An event now held in the cloud needs no backup, so its backup check is dropped.
        backupChecked.removeAll(cloudEvents.keySet());
        return cloudEvents.size();
    }

    /**
     * The local calendars by key: the account and the display name of the calendar.
     */
    private void loadCalendars() {
        // Both maps are rebuilt on every call, so a calendar removed from the device stops
        // matching any key.
        calendarIds.clear();
        calendarColors.clear();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarsTable.calendarsUri, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The key comes from account name, type and display name rather than _id, so
                // insertEvent can match a cloud event's calendar on a device whose ids differ.
                String key = calendarKey(getString(cursor, "account_name"), getString(cursor, "account_type"),
                        getString(cursor, CalendarsTable.displayNameField));
                // Calendars sharing one key keep the id of the later row.
                calendarIds.put(key, id);
                calendarColors.put(key, getInt(cursor, "calendar_color"));
            }
        } catch (Exception ex) {
            KLog.error(KLogFeature.scan, "读取本地日历异常, 异常信息:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String calendarKey(String accountName, String accountType, String name) {
        // The separators keep fields apart, e.g. ("ab","c") and ("a","bc") hash differently; a
        // null field enters the text as "null".
        return Md5Utils.md5Hex(accountName + "|" + accountType + "|" + name);
    }

    /**
     * Linear search by value; when the calendar_id is not among the loaded calendars it returns
     * "", so all such events share that calendar part in their unique key.
     */
    private String calendarKeyOf(int calendarId) {
        for (Map.Entry<String, Integer> entry : calendarIds.entrySet()) {
            if (entry.getValue() == calendarId) {
                return entry.getKey();
            }
        }
        return "";
    }

    private CalendarEvent readEvent(Cursor cursor) {
        CalendarEvent event = new CalendarEvent();
        // A missing column reads as 0 or null through the helpers below instead of throwing.
        event.setEventId(getInt(cursor, "_id"));
        event.setCalendarId(getInt(cursor, "calendar_id"));
        event.setCalendarUniqueKey(calendarKeyOf(event.getCalendarId()));
        event.setTitle(getString(cursor, "title"));
        event.setDescription(getString(cursor, "description"));
        event.setEventLocation(getString(cursor, "eventLocation"));
        event.setEventStatus(getInt(cursor, "eventStatus"));
        event.setDtStart(getLong(cursor, "dtstart"));
        event.setDtEnd(getLong(cursor, "dtend"));
        event.setDuration(getString(cursor, "duration"));
        event.setEventTimezone(getString(cursor, "eventTimezone"));
        event.setEventEndTimezone(getString(cursor, "eventEndTimezone"));
        event.setAllDay(getInt(cursor, "allDay"));
        event.setRrule(getString(cursor, "rrule"));
        event.setRdate(getString(cursor, "rdate"));
        event.setExrule(getString(cursor, "exrule"));
        event.setExdate(getString(cursor, "exdate"));
        event.setHasAlarm(getInt(cursor, "hasAlarm"));
        event.setAccessLevel(getInt(cursor, "accessLevel"));
        event.setAvailability(getInt(cursor, "availability"));
        event.setOrganizer(getString(cursor, "organizer"));
        event.setEventColor(getLong(cursor, "eventColor"));
        // Hashes the calendar key, title, start, end, duration, rrule and allDay; description,
        // location, reminders and _id take no part, so editing only those keeps the key, while
        // moving the event to another calendar changes it.
        event.setUniqueKey(Md5Utils.md5Hex(event.getCalendarUniqueKey() + event.getTitle() + event.getDtStart()
                + event.getDtEnd() + event.getDuration() + event.getRrule() + event.getAllDay()));
        return event;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for an unknown column, which maps to null here and to 0 or 0L in
        // the two helpers below.
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }

    /**
     * The reminders and attendees of a local event, as the JSON arrays the event service keeps.
     */
    private void readDetails(CalendarEvent event) {
        // Uses the provider _id of the event, so this only fits events read from this device.
        String[] args = new String[] { String.valueOf(event.getEventId()) };
        event.setReminders(readRows(remindersUri, new String[] { "minutes", "method" }, args));
        event.setAttendees(readRows(attendeesUri, new String[] { "attendeeName", "attendeeEmail",
                "attendeeRelationship", "attendeeType", "attendeeStatus" }, args));
    }

    private String readRows(Uri uri, String[] columns, String[] args) {
        JSONArray rows = new JSONArray();
        Cursor cursor = null;
        try {
            // Values are read back by position i, which matches the projection order; every value
            // is stored as a string.
            cursor = context.getContentResolver().query(uri, columns, "event_id = ?", args, null);
            while (cursor != null && cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], cursor.getString(i));
                }
                rows.put(row);
            }
        } catch (Exception ex) {
            // The rows read until the failure are still returned; with none the result is the text
            // of an empty JSON array.
            KLog.error(KLogFeature.backup, "读取日程附属信息异常, 异常信息:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows.toString();
    }

    /**
     * Takes the events to back up: the given keys, or every checked local event when keys is
     * null. Returns their number.
     */
    public synchronized int prepareBackup(String[] keys) {
        // A new list replaces any earlier one that was not yet backed up.
        pendingBackup = new ArrayList<CalendarEvent>();
        if (keys == null) {
            for (String key : backupChecked) {
                CalendarEvent event = localEvents.get(key);
                if (event != null) {
                    pendingBackup.add(event);
                }
            }
        } else {
            for (String key : keys) {
                CalendarEvent event = localEvents.get(key);
                // Keys not on the device are skipped, so the count can be below keys.length; a key
                // repeated in the array adds the event twice.
                if (event != null) {
                    pendingBackup.add(event);
                }
            }
        }
        reporter.onBatchItems(TYPE, pendingBackup.size(), pendingBackup);
        return pendingBackup.size();
    }

    /**
     * Reports the size of the backup about to run.
     */
    public synchronized void startBackup() {
        // Without setSizes the stats count checked events at 512 bytes each, e.g. 3 checked give
        // {3, 1536}; the count is cast to int for the listener.
        long[] sizes = taskSizes != null ? taskSizes : getBackupStats();
        reporter.onBatchSize(TYPE, (int) sizes[0], sizes[1]);
    }

    /**
     * Uploads the prepared events. Returns 0 on success, else the service's error code.
     */
    public int backup() {
        List<CalendarEvent> events;
        synchronized (this) {
            // Taking and clearing under the lock means a second call without a new prepare returns
            // 0 at once.
            events = pendingBackup;
            pendingBackup = null;
        }
        if (events == null || events.isEmpty()) {
            return 0;
        }
        KLog.info(KLogFeature.backup, "本次需要备份日程个数:" + events.size());
        reporter.onBatchComplete(TYPE, events.size());
        for (CalendarEvent event : events) {
            // Provider queries run outside the lock and store the JSON on the same event objects
            // held in localEvents.
            readDetails(event);
        }
        List<CalendarEvent> backedUp = new ArrayList<CalendarEvent>();
        List<String> failedKeys = new ArrayList<String>();
        // The engine fills backedUp and failedKeys; only backedUp is counted, so failed below is
        // the rest of the events whatever failedKeys holds.
        int rc = calendarEngine.backupChanged(events, backedUp, failedKeys, new StringBuffer());
        List<String> doneKeys = new ArrayList<String>();
        synchronized (this) {
            for (CalendarEvent event : backedUp) {
                // Uploaded events enter cloudEvents at once, so counts and items show them in both
                // places without a new cloud scan.
                cloudEvents.put(event.getUniqueKey(), event);
                backupChecked.remove(event.getUniqueKey());
                doneKeys.add(event.getUniqueKey());
            }
        }
        int success = doneKeys.size();
        // Example: 10 events with 7 uploaded give success 7, failed 3, and sizes 3584 and 1536
        // bytes.
        int failed = events.size() - success;
        reporter.onBatchDetail(TYPE, success, failed, success * 512L, failed * 512L, doneKeys, failedKeys);
        reporter.onBatchItem(TYPE, success, failed, success * 512L, failed * 512L, rc);
        KLog.info(KLogFeature.backup, "本次日程备份完成, 返回值:" + rc + "成功数:" + success + "失败数:" + failed);
        return rc;
    }

    /**
     * Takes the cloud events to restore: the given keys, or every checked cloud event when keys
     * is null. Returns their number.
     */
    public synchronized int prepareRestore(String[] keys) {
        pendingRestore = new ArrayList<CalendarEvent>();
        // A null keys array takes a snapshot of restoreChecked; keys missing from cloudEvents are
        // skipped below.
        Iterable<String> selected = keys == null ? new ArrayList<String>(restoreChecked) : java.util.Arrays.asList(keys);
        for (String key : selected) {
            CalendarEvent event = cloudEvents.get(key);
            if (event != null) {
                pendingRestore.add(event);
            }
        }
        reporter.onItemsAdded(TYPE, pendingRestore.size(), pendingRestore);
        return pendingRestore.size();
    }

    /**
     * Reports the size of the restore about to run.
     */
    public synchronized void restoreItems() {
        // Always computed from the checked set, unlike startBackup, which honours setSizes.
        long[] sizes = getRestoreStats();
        reporter.onSizeUpdate(TYPE, (int) sizes[0], sizes[1]);
    }

    /**
     * Writes the prepared cloud events into their calendars. Returns 0 when every event was
     * written, else 4.
     */
    public int restore() {
        List<CalendarEvent> events;
        synchronized (this) {
            events = pendingRestore;
            // Same take-and-clear as backup: a second call without a new prepare returns 0.
            pendingRestore = null;
        }
        if (events == null || events.isEmpty()) {
            return 0;
        }
        KLog.info(KLogFeature.restore, "本次需要还原的日程个数:" + events.size());
        reporter.onProgress(TYPE, events.size());
        // Reloads calendarIds so insertEvent sees the device's current calendars.
        loadCalendars();
        List<String> doneKeys = new ArrayList<String>();
        List<String> failedKeys = new ArrayList<String>();
        for (CalendarEvent event : events) {
            // After pause the remaining events count as failed; the pending list is already taken,
            // so they need a new prepareRestore.
            if (paused) {
                failedKeys.add(event.getUniqueKey());
                continue;
            }
            boolean ok;
            synchronized (this) {
                // A key already on the device counts as restored without being written again,
                // which keeps a repeated restore from adding a copy.
                ok = localEvents.containsKey(event.getUniqueKey());
            }
            if (!ok) {
                ok = insertEvent(event);
            }
            if (ok) {
                doneKeys.add(event.getUniqueKey());
            } else {
                failedKeys.add(event.getUniqueKey());
            }
        }
        synchronized (this) {
            for (String key : doneKeys) {
                // The cloud copy is stored as the local event until the next local scan replaces
                // it with the inserted row.
                localEvents.put(key, cloudEvents.get(key));
                restoreChecked.remove(key);
            }
        }
        int success = doneKeys.size();
        int failed = failedKeys.size();
        reporter.onItemDetail(TYPE, success, failed, success * 512L, failed * 512L, doneKeys, failedKeys);
        // Any failure yields 4, e.g. 5 written and 1 failed return 4; zero failures return 0.
        int rc = failed == 0 ? 0 : 4;
        reporter.onItemStatus(TYPE, success, failed, success * 512L, failed * 512L, rc);
        KLog.info(KLogFeature.restore, "本次日程还原完成, 成功数:" + success + "失败数:" + failed);
        return rc;
    }

    /**
     * Inserts one event, with its reminders, into the calendar of its key, or into the first local
     * calendar when that one is not on the device.
     */
    private boolean insertEvent(CalendarEvent event) {
        Integer calendarId = calendarIds.get(event.getCalendarUniqueKey());
        if (calendarId == null) {
            // With no calendar on the device the event cannot be written.
            if (calendarIds.isEmpty()) {
                return false;
            }
            // The fallback is whichever id the HashMap yields first, not a chosen calendar.
            calendarId = calendarIds.values().iterator().next();
        }
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", event.getTitle());
        values.put("description", event.getDescription());
        values.put("eventLocation", event.getEventLocation());
        values.put("eventStatus", event.getEventStatus());
        values.put("dtstart", event.getDtStart());
        // Events without rrule get dtend; recurring ones get duration and rrule instead, since the
        // calendar provider expects dtend for single events and duration for recurring ones.
        if (event.getRrule() == null || event.getRrule().isEmpty()) {
            values.put("dtend", event.getDtEnd());
        } else {
            values.put("duration", event.getDuration());
            values.put("rrule", event.getRrule());
        }
        // A null zone becomes the device default zone ID, because the provider needs eventTimezone
        // on insert.
        values.put("eventTimezone", event.getEventTimezone() != null ? event.getEventTimezone()
                : TimeZone.getDefault().getID());
        values.put("eventEndTimezone", event.getEventEndTimezone());
        values.put("allDay", event.getAllDay());
        values.put("rdate", event.getRdate());
        values.put("exrule", event.getExrule());
        values.put("exdate", event.getExdate());
        values.put("hasAlarm", event.getHasAlarm());
        values.put("accessLevel", event.getAccessLevel());
        values.put("availability", event.getAvailability());
        values.put("organizer", event.getOrganizer());
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(EventsTable.eventsUri, values);
            if (uri == null) {
                return false;
            }
            // The new row's _id is the last segment of the returned uri and links the reminders to
            // the inserted event.
            String eventId = uri.getLastPathSegment();
            String reminders = event.getReminders();
            // Only text starting with "[" is parsed; null or anything else inserts the event
            // without reminders.
            if (reminders != null && reminders.startsWith("[")) {
                JSONArray rows = new JSONArray(reminders);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues reminder = new ContentValues();
                    reminder.put("event_id", eventId);
                    reminder.put("minutes", row.optString("minutes"));
                    reminder.put("method", row.optString("method"));
                    resolver.insert(remindersUri, reminder);
                }
            }
            return true;
        } catch (Exception ex) {
            KLog.error(KLogFeature.restore, "还原日程异常, 异常信息:" + ex.getMessage());
            return false;
        }
    }

    /**
     * Deletes the cloud events marked by removeItems from the service; getDeletedCount tells how
     * many went.
     */
    public void deleteItems() {
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        synchronized (this) {
            // Only marked keys still present in cloudEvents are sent; other keys are ignored.
            for (String key : deleteChecked) {
                CalendarEvent event = cloudEvents.get(key);
                if (event != null) {
                    events.add(event);
                }
            }
        }
        // Reset before the empty check, so a run with nothing to send leaves getDeletedCount at 0.
        deletedCount = 0;
        if (events.isEmpty()) {
            return;
        }
        reporter.onStop(TYPE, events.size());
        List<CalendarEvent> deleted = new ArrayList<CalendarEvent>();
        // Only events the engine puts in deleted leave the maps; the others stay marked in
        // deleteChecked.
        int rc = calendarEngine.deleteChanged(events, deleted, new StringBuffer());
        List<String> doneKeys = new ArrayList<String>();
        List<String> leftKeys = new ArrayList<String>();
        synchronized (this) {
            for (CalendarEvent event : deleted) {
                cloudEvents.remove(event.getUniqueKey());
                restoreChecked.remove(event.getUniqueKey());
                deleteChecked.remove(event.getUniqueKey());
                doneKeys.add(event.getUniqueKey());
            }
        }
        // leftKeys holds events sent but not reported deleted; each contains call scans doneKeys
        // linearly.
        for (CalendarEvent event : events) {
            if (!doneKeys.contains(event.getUniqueKey())) {
                leftKeys.add(event.getUniqueKey());
            }
        }
        deletedCount = doneKeys.size();
        reporter.onPathsChanged(TYPE, events.size(), leftKeys, doneKeys);
        reporter.onCount(TYPE, leftKeys.size(), deletedCount);
        KLog.info(KLogFeature.delete, "本次删除日程完成,返回值:" + rc + "成功数:" + deletedCount);
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    /** Cloud events checked for restore. */
    public synchronized int getRestoreCount() {
        return restoreChecked.size();
    }

    /** Cloud events that are not on the device. */
    public synchronized int getItemCount() {
        // Computed on each call by walking cloudEvents against localEvents.
        int count = 0;
        for (String key : cloudEvents.keySet()) {
            if (!localEvents.containsKey(key)) {
                count++;
            }
        }
        return count;
    }

    public synchronized int getLocalCount() {
        return localEvents.size();
    }

    public synchronized boolean hasItems() {
        return !cloudEvents.isEmpty();
    }

    /** Local events checked for backup. */
    public synchronized int getBackupCount() {
        return backupChecked.size();
    }

    public synchronized List<String> getBackupKeys() {
        return new ArrayList<String>(backupChecked);
    }

    public synchronized List<String> getRestoreKeys() {
        return new ArrayList<String>(restoreChecked);
    }

    /**
     * Checks the selected events for backup and unchecks the canceled ones; either may be null.
     */
    public synchronized void updateBackupState(String[] selected, String[] canceled) {
        if (selected != null) {
            for (String key : selected) {
                // Keys not on the device are ignored; removing keys that were never checked has no
                // effect.
                if (localEvents.containsKey(key)) {
                    backupChecked.add(key);
                }
            }
        }
        if (canceled != null) {
            backupChecked.removeAll(java.util.Arrays.asList(canceled));
        }
    }

    public synchronized void updateRestoreState(String[] selected, String[] canceled) {
        if (selected != null) {
            for (String key : selected) {
                // Same rules as updateBackupState, applied to cloud keys and restore checks.
                if (cloudEvents.containsKey(key)) {
                    restoreChecked.add(key);
                }
            }
        }
        if (canceled != null) {
            restoreChecked.removeAll(java.util.Arrays.asList(canceled));
        }
    }

    /**
     * Marks the cloud events deleteItems removes; a null array keeps the marks.
     */
    public synchronized void removeItems(String[] keys) {
        // Replaces the whole set; keys are not checked against cloudEvents here.
        if (keys != null) {
            deleteChecked.clear();
            deleteChecked.addAll(java.util.Arrays.asList(keys));
        }
    }

    /**
     * Unchecks every event for backup (1) or for restore (2).
     */
    public synchronized void setStatus(int flag) {
        // Any flag other than 1 or 2 leaves both sets unchanged.
        if (flag == 1) {
            backupChecked.clear();
        }
        if (flag == 2) {
            restoreChecked.clear();
        }
    }

    /**
     * Checks every local event the cloud does not hold for backup, or none.
     */
    public synchronized void setEnabled(boolean checked) {
        backupChecked.clear();
        if (checked) {
            // Example: local {a,b,c} and cloud {b} check a and c.
            backupChecked.addAll(localEvents.keySet());
            backupChecked.removeAll(cloudEvents.keySet());
        }
    }

    /** Events both on the device and in the cloud. */
    public synchronized int getSyncedCount() {
        int count = 0;
        for (String key : localEvents.keySet()) {
            if (cloudEvents.containsKey(key)) {
                count++;
            }
        }
        return count;
    }

    /** {count, size} of the events checked for backup. */
    public synchronized long[] getBackupStats() {
        // Each event counts as 512 bytes whatever its content, e.g. 4 checked give {4, 2048}.
        return new long[] { backupChecked.size(), backupChecked.size() * 512L };
    }

    public synchronized long[] getBackupSizes() {
        return getBackupStats();
    }

    /** {count, size} of the events checked for restore. */
    public synchronized long[] getRestoreStats() {
        return new long[] { restoreChecked.size(), restoreChecked.size() * 512L };
    }

    /**
     * The {count, size} of the task's events, reported when the backup starts.
     */
    public synchronized void setSizes(long[] sizes) {
        this.taskSizes = sizes;
    }

    /**
     * True when the device has a calendar provider.
     */
    public boolean isEnabled() {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(CalendarAuthority.authority);
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    public void pause() {
        // Sets the flag restore checks between events and pauses the calendar engine.
        paused = true;
        calendarEngine.pause();
    }

    public void resume() {
        paused = false;
        calendarEngine.resume();
    }

    /**
     * Forgets the scanned events and the selections, as after an account change.
     */
    public synchronized void reset() {
        // The calendar id and color maps stay; the next loadCalendars rebuilds them.
        localEvents.clear();
        cloudEvents.clear();
        backupChecked.clear();
        restoreChecked.clear();
        deleteChecked.clear();
        pendingBackup = null;
        pendingRestore = null;
        taskSizes = null;
    }

    public synchronized Map<String, CalendarItem> loadBackupItems() {
        return toItems(localEvents.values());
    }

    public synchronized Map<String, CalendarItem> loadRestoreItems() {
        return toItems(cloudEvents.values());
    }

    public synchronized Map<String, CalendarItem> loadAllItems() {
        // Cloud events go in first, so a key in both keeps its cloud position but ends up with the
        // local event object.
        Map<String, CalendarEvent> all = new LinkedHashMap<String, CalendarEvent>(cloudEvents);
        all.putAll(localEvents);
        return toItems(all.values());
    }

    /**
     * Items of the detail list: title = key, state = location (1 local, 2 cloud, 3 both),
     * syncStatus = checked for backup, syncMode = checked for restore.
     */
    private Map<String, CalendarItem> toItems(Iterable<CalendarEvent> events) {
        Map<String, CalendarItem> items = new LinkedHashMap<String, CalendarItem>();
        for (CalendarEvent event : events) {
            String key = event.getUniqueKey();
            CalendarItem item = new CalendarItem();
            item.setTitle(key);
            // Example: a key both local and in the cloud gives 1|2 = 3; a cloud-only key gives 2.
            item.setState((localEvents.containsKey(key) ? 1 : 0) | (cloudEvents.containsKey(key) ? 2 : 0));
            item.setSyncStatus(backupChecked.contains(key) ? 1 : 0);
            item.setSyncMode(restoreChecked.contains(key) ? 1 : 0);
            item.setEventTitle(event.getTitle());
            item.setStartTime(event.getDtStart());
            // The device calendar's color wins; when the calendar is not on the device the event
            // color is cast to int.
            Integer color = calendarColors.get(event.getCalendarUniqueKey());
            item.setColor(color != null ? color : (int) event.getEventColor());
            // Annual only when the rrule text contains FREQ=YEARLY.
            item.setAnnual(event.getRrule() != null && event.getRrule().contains("FREQ=YEARLY"));
            item.setCalendarUniqueKey(event.getCalendarUniqueKey());
            items.put(key, item);
        }
        return items;
    }
}
