package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.kbackup.aidl.AlarmclockItem;
import com.drarivik.kbackup.define.BackupPaths;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.Property;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The alarm backup reading the phone's clock provider, and the restore writing cloud alarms back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBackupTest {
    /**
     * Every column has text affinity, so numbers added below come back as strings such as "7".
     */
    private static final String ALARMS = "create table alarm (_id integer primary key, hour text, minutes text,"
            + " daysofweek text, alarmtime text, enabled text, vibrate text, alert text, type text)";

    /**
     * Collects the backup's listener calls so that toBackUp can read the items passed to
     * onBatchItems.
     */
    private final ListenerCalls calls = new ListenerCalls();
    private Application app;
    private AlarmBackup alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = new AlarmBackup(app, new CloudTransferEngine(app), calls.listener);
        // The app keeps one database open for the whole process, so each test starts from an empty table.
        alarms.localStore.deleteAll();
    }

    /**
     * prepareLocalRestore(null) hands the pending local items to the listener's onBatchItems, and
     * the third argument is that list. It is keyed by getName4, which the assertions below show to
     * be the alarm hour.
     */
    private Map<String, BackupFileInfo> toBackUp() {
        alarms.prepareLocalRestore(null);
        Map<String, BackupFileInfo> byHour = new HashMap<String, BackupFileInfo>();
        for (Object item : (List<?>) calls.arg("onBatchItems", 2)) {
            byHour.put(((BackupFileInfo) item).getName4(), (BackupFileInfo) item);
        }
        return byHour;
    }

    /** A cloud alarm as the cloud query hands it over (no ringtone to fetch). */
    private static Property<BackupFileInfo> cloudAlarm(String hour, String minutes, String days, String alert) {
        // Fields as these tests use them: name2 is the hour, path the minutes, thumbnail the
        // repeat days, owner the enabled flag and artist the ringtone URI.
        BackupFileInfo alarm = new BackupFileInfo();
        alarm.setName2(hour);
        alarm.setPath(minutes);
        alarm.setThumbnail(days);
        alarm.setOwner("1");
        alarm.setArtist(alert);
        // The key is the MD5 of hour, minutes and days joined, so cloudAlarm("7", "5", "5", "") is
        // found below under md5Hex("755").
        alarm.setKey(Md5Utils.md5Hex(hour + minutes + days));
        Property<BackupFileInfo> property = new Property<BackupFileInfo>();
        property.setValue(alarm);
        return property;
    }

    @Test
    public void alarmBackupReadsTheClockProviderAndKeepsEachRingtoneOnce() throws IOException {
        // Registering under the clock authority gives the backup a clock to scan, and the media
        // table supplies the file path behind the alert URI.
        TableProvider clock = TableProvider.register("com.android.deskclock", null, ALARMS);
        TableProvider media = TableProvider.register("media", null,
                "create table internal (_id integer primary key, _data text, title text)");
        File tone = new File(app.getFilesDir(), "Argon.ogg");
        FileOutputStream out = new FileOutputStream(tone);
        out.write("ogg bytes".getBytes(StandardCharsets.UTF_8));
        out.close();
        // Row 2 points at a missing file, so only a lookup by the URI's trailing id, 12, finds the
        // real tone.
        media.add("internal", "_id", 2, "_data", "/nowhere/other.ogg", "title", "Other");
        media.add("internal", "_id", 12, "_data", tone.getPath(), "title", "Argon");
        String alert = "content://media/internal/audio/media/12";
        // Both alarms name the same alert URI, so the ringtone has to be copied only once for the
        // two of them.
        clock.add("alarm", "hour", 7, "minutes", 30, "daysofweek", 31, "alarmtime", 0, "enabled", 1,
                "vibrate", 1, "alert", alert, "type", 0);
        clock.add("alarm", "hour", 9, "minutes", 0, "daysofweek", 96, "alarmtime", 0, "enabled", 0,
                "vibrate", 0, "alert", alert, "type", 0);

        alarms.scanAlarms(0x1000, true);

        Map<String, BackupFileInfo> items = toBackUp();
        assertEquals(2, items.size());
        BackupFileInfo seven = items.get("7");
        assertEquals("30", seven.getPath());
        assertEquals("31", seven.getThumbnail());
        assertEquals("1", seven.getOwner());
        assertEquals(alert, seven.getArtist());
        // The scanned key joins four values from the row: 7, 30, 31 and a trailing 0, giving
        // "730310".
        assertEquals(Md5Utils.md5Hex("730310"), seven.getKey());
        // The ringtone (media row 12, not 2) is copied once under its MD5, which both alarms name.
        String md5 = Md5Utils.fileMd5(tone);
        assertEquals(md5, seven.getRemark());
        assertEquals(md5, items.get("9").getRemark());
        assertEquals(tone.length(), seven.getSize4());
        assertArrayEquals(java.nio.file.Files.readAllBytes(tone.toPath()),
                java.nio.file.Files.readAllBytes(new File(BackupPaths.alarmDir, md5).toPath()));
        assertFalse(new File(BackupPaths.alarmDir, "tmp").exists());
    }

    @Test
    public void alarmRestoreWritesTheCloudAlarmsIntoTheClockProvider() {
        TableProvider clock = TableProvider.register("com.android.deskclock", null, ALARMS);
        List<Property<BackupFileInfo>> cloud = new ArrayList<Property<BackupFileInfo>>(Arrays.asList(
                cloudAlarm("6", "45", "31", ""), cloudAlarm("22", "5", "0", "")));
        // Saving the cloud items makes them restore candidates. Neither is on the phone yet, so
        // both count as restorable.
        alarms.saveCloudItems(cloud);
        assertEquals(2, alarms.countRestorable());

        // These items carry separate hour and minutes, the format this clock's table takes, so a
        // restore is possible.
        assertTrue(alarms.hasUsableUri());
        alarms.prepareRestore(null);
        // 0 is the result of a restore in which every alarm was written.
        assertEquals(0, alarms.restoreAlarms());

        Cursor rows = clock.db.rawQuery("select hour, minutes, daysofweek, enabled, alert, type from alarm"
                + " order by cast(hour as integer)", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("6", rows.getString(0));
        assertEquals("45", rows.getString(1));
        assertEquals("31", rows.getString(2));
        assertEquals("1", rows.getString(3));
        // No ringtone of its own: the system's default alarm sound; no type: 0.
        assertEquals("content://settings/system/alarm_alert", rows.getString(4));
        assertEquals("0", rows.getString(5));
        rows.close();
        // Restored alarms are now on both sides: nothing is left to restore.
        assertEquals(0, alarms.getCloudPendingCount());
        assertEquals(2, alarms.localStore.countByLocation(3));
        assertEquals(0, alarms.countRestorable());
    }

    @Test
    public void alarmRestoreMakesTheFetchedRingtoneAnAlarmSound() {
        TableProvider.register("com.android.deskclock", null, ALARMS);
        TableProvider media = TableProvider.register("media", null, "create table internal (_id integer primary key,"
                + " _data text, is_ringtone integer, is_notification integer, is_alarm integer, is_music integer)");
        // The ringtone fetched with the alarm lies in the alarm folder under its MD5, known to the media store.
        media.add("internal", "_id", 12, "_data", BackupPaths.alarmDir + "/0cc175b9c0f1b6a831c399e269772661",
                "is_alarm", 0);
        // The remark names the fetched ringtone's file, and media row 12 points at a file of that
        // name in the alarm folder.
        Property<BackupFileInfo> alarm = cloudAlarm("6", "45", "31", "content://media/internal/audio/media/12");
        alarm.getValue().setRemark("0cc175b9c0f1b6a831c399e269772661");
        alarms.saveCloudItems(new ArrayList<Property<BackupFileInfo>>(Arrays.asList(alarm)));

        assertTrue(alarms.hasUsableUri());
        alarms.prepareRestore(null);
        assertEquals(0, alarms.restoreAlarms());
        Cursor tone = media.db.rawQuery("select is_alarm from internal where _id = 12", null);
        tone.moveToFirst();
        // is_alarm has gone from 0 to 1, so the fetched tone is now listed among the alarm sounds.
        assertEquals(1, tone.getInt(0));
        tone.close();
    }

    @Test
    public void aFailedAlarmBatchIsNotWrittenAgainWithTheNextOne() {
        TableProvider clock = TableProvider.register("com.android.deskclock", null, ALARMS);
        // The clock refuses one alarm; the rows of its batch before it are already in.
        clock.db.execSQL("create trigger refuse before insert on alarm when new.minutes = '25'"
                + " begin select raise(abort, 'refused'); end");
        // The trigger aborts any insert with minutes "25". The 60 alarms have minutes 0 to 59 and
        // hour i mod 24, so each minutes value is unique and a repeated write would show up as a
        // duplicate.
        List<Property<BackupFileInfo>> cloud = new ArrayList<Property<BackupFileInfo>>();
        for (int i = 0; i < 60; i++) {
            cloud.add(cloudAlarm(String.valueOf(i % 24), String.valueOf(i), "0", ""));
        }
        alarms.saveCloudItems(cloud);

        assertTrue(alarms.hasUsableUri());
        alarms.prepareRestore(null);
        // The return value is left unchecked here, because the assertions only look at what
        // reached the table.
        alarms.restoreAlarms();
        // Each alarm is on the clock at most once, and the alarms after the failed batch arrive.
        Cursor rows = clock.db.rawQuery("select count(*), count(distinct minutes), sum(minutes = '59') from alarm", null);
        rows.moveToFirst();
        // If rows from a batch before the refused alarm were written again, count(*) would exceed
        // count(distinct minutes), and the one row with minutes "59" shows that the last batch
        // arrived.
        assertEquals(rows.getInt(1), rows.getInt(0));
        assertEquals(1, rows.getInt(2));
        rows.close();
    }

    @Test
    public void alarmsRestoreOnlyInTheClockFormatOfThePhoneAndDropUnsafeOrDeletedCloudItems() {
        TableProvider clock = TableProvider.register("com.android.deskclock", null, ALARMS);
        // A Samsung alarm keeps hour and minutes together ("0730"); this clock cannot take it.
        List<Property<BackupFileInfo>> cloud = new ArrayList<Property<BackupFileInfo>>();
        // Hour "0730" with empty minutes is the combined-time format. This clock keeps hour and
        // minutes in separate columns, so hasUsableUri is false.
        cloud.add(cloudAlarm("0730", "", "1", ""));
        alarms.saveCloudItems(cloud);
        assertFalse(alarms.hasUsableUri());

        // A ringtone name that leads out of the alarm folder is never saved (nor fetched).
        Property<BackupFileInfo> escape = cloudAlarm("8", "0", "0", "");
        escape.setName("task-1");
        // As a file name, "../escape" would point outside the alarm folder.
        escape.getValue().setRemark("../escape");
        cloud.addAll(Arrays.asList(escape, cloudAlarm("5", "15", "0", ""), cloudAlarm("4", "0", "0", "")));
        alarms.saveCloudItems(cloud);
        // The whole list is saved again. Three items count as restorable: the combined-format one,
        // 5:15 and 4:00, while the escape item is dropped, and items in this clock's format now
        // make the restore usable.
        assertEquals(3, alarms.countRestorable());
        assertTrue(alarms.hasUsableUri());
        // A cloud item marked deleted takes its alarm off the restore list.
        Property<BackupFileInfo> deleted = cloudAlarm("4", "0", "0", "");
        // Priority 1 marks the item as deleted. Its key equals that of the earlier 4:00 item, so
        // it cancels that one and the count falls from 3 to 2.
        deleted.setPriority(1);
        cloud.add(deleted);
        alarms.saveCloudItems(cloud);
        assertEquals(2, alarms.countRestorable());

        alarms.prepareRestore(null);
        assertEquals(0, alarms.restoreAlarms());
        Cursor rows = clock.db.rawQuery("select hour from alarm", null);
        // Only 5:15 reaches the clock: 4:00 was deleted and the combined-format item is not
        // written.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("5", rows.getString(0));
        rows.close();
    }

    @Test
    public void alarmScanDropsAlarmsGoneFromThePhoneAndWithoutAClockDoesNothing() {
        // No clock provider on the phone: nothing is scanned and nothing restored.
        assertEquals(0, alarms.scanAlarms(0x1000, true));
        assertEquals(0, alarms.getLocalPendingCount());
        alarms.saveCloudItems(new ArrayList<Property<BackupFileInfo>>(Arrays.asList(cloudAlarm("6", "0", "0", ""))));
        assertFalse(alarms.hasUsableUri());
        alarms.prepareRestore(null);
        assertEquals(0, alarms.restoreAlarms());
        // Nothing could be restored, so the cloud item is still pending.
        assertEquals(1, alarms.getCloudPendingCount());

        // A clock registered under this other authority is scanned as well.
        TableProvider clock = TableProvider.register("com.android.alarmclock", null, ALARMS);
        // These rows leave enabled, vibrate, alert and type empty, and they are scanned all the
        // same.
        clock.add("alarm", "hour", 7, "minutes", 30, "daysofweek", 0, "alarmtime", 0);
        clock.add("alarm", "hour", 8, "minutes", 0, "daysofweek", 0, "alarmtime", 0);
        alarms.scanAlarms(0x1000, true);
        assertEquals(2, alarms.getLocalPendingCount());

        // Once the 8:00 row is gone from the provider, the rescan drops it from the local ids and
        // leaves the key built from 7, 30, 0, 0.
        clock.db.delete("alarm", "hour = '8'", null);
        alarms.scanAlarms(0x1000, true);
        assertEquals(Arrays.asList(Md5Utils.md5Hex("73000")), alarms.getLocalIds());
    }

    @Test
    public void alarmListShowsTimeAndRepeatDaysOfBothClockFormats() {
        List<Property<BackupFileInfo>> cloud = new ArrayList<Property<BackupFileInfo>>();
        cloud.add(cloudAlarm("7", "5", "5", ""));       // days as bits: Mon + Wed
        cloud.add(cloudAlarm("930", "", "300", ""));    // Samsung: hhmm, cumulative days
        cloud.add(cloudAlarm("6", "0", "128", ""));
        cloud.add(cloudAlarm("", "", "0", ""));         // no hour: taken from the alarm time
        // The hash stands in for the alarm time when the hour is empty: "730" gives hour 07 and
        // minutes 30.
        cloud.get(3).getValue().setHash("730");
        alarms.saveCloudItems(cloud);

        Map<String, AlarmclockItem> shown = alarms.getAlarms(2, false);
        assertEquals(4, shown.size());
        AlarmclockItem bits = shown.get(Md5Utils.md5Hex("755"));
        assertEquals("07", bits.getAlarmTime());
        // getLabel holds the minutes, padded to two digits.
        assertEquals("05", bits.getLabel());
        // Day bits 5 = 1 + 4 give days 1 and 3.
        assertEquals(Arrays.asList("1", "3"), bits.getRepeatDays());
        AlarmclockItem samsung = shown.get(Md5Utils.md5Hex("930300"));
        // Combined-format "930" is split into hour 09 and minutes 30.
        assertEquals("09", samsung.getAlarmTime());
        assertEquals("30", samsung.getLabel());
        assertEquals(Arrays.asList("5", "6"), samsung.getRepeatDays());
        // A days value of 128 is shown as the single entry "128".
        assertEquals(Arrays.asList("128"), shown.get(Md5Utils.md5Hex("60128")).getRepeatDays());
        AlarmclockItem fromTime = shown.get(Md5Utils.md5Hex("0"));
        assertEquals("07", fromTime.getAlarmTime());
        assertEquals("30", fromTime.getLabel());
        assertEquals(Arrays.asList("0"), fromTime.getRepeatDays());
    }
}
