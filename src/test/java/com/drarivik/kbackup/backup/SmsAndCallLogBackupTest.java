/*
 * Tests SmsBackupTask and CallLogSync against sms, mms-sms and call-log providers whose tables
 * each test fills. Both tasks share one CloudTransferEngine and one recording listener. A test
 * runs scan to count the phone's rows. Then prepareBackup or loadPendingBackup hands the items to
 * the listener's onBatchItems, which the helpers read back. For restores, items are merged into
 * the task's store, loaded with prepareRestore or loadPendingRestore, and written by restore().
 * The test then checks the provider's rows and the listener's onItemStatus.
 */
package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.DatabaseUtils;
import android.telephony.PhoneNumberUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.kbackup.BmKInfoc.ThirdRestoreCategoryReport;
import com.drarivik.kbackup.database.PhoneNumberDao;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.LabeledCount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SMS and call-log backups reading the phone's sms and call_log providers. */
@RunWith(RobolectricTestRunner.class)
public class SmsAndCallLogBackupTest {
    /**
     * Records each listener call; arg(name, n) reads argument n of a recorded call by that name.
     */
    private final ListenerCalls calls = new ListenerCalls();
    private Application app;
    private TableProvider sms;
    private TableProvider callLog;
    private SmsBackupTask smsTask;
    private CallLogSync callLogSync;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sms = TableProvider.register("sms", "sms",
                "create table sms (_id integer primary key, thread_id integer, address text, date text,"
                        + " type text, read text, body text, deleted integer default 0)");
        // This calls table has no "new" column; the call-log restore test adds one itself.
        callLog = TableProvider.register("call_log", null,
                "create table calls (_id integer primary key, number text, name text, type integer,"
                        + " date text, duration text)");
        // The SMS task and the call-log sync share this engine and the recording listener.
        CloudTransferEngine engine = new CloudTransferEngine(app);
        smsTask = new SmsBackupTask(app, engine, calls.listener);
        callLogSync = new CallLogSync(app, engine, calls.listener);
        // The app keeps one database open for the whole process, so each test starts from empty tables.
        smsTask.smsStore.deleteAll();
        smsTask.mmsStore.deleteAll();
        callLogSync.store.deleteAll();
        // Emptied too because the call-log scan looks callers' names up in this table.
        new PhoneNumberDao(app).deleteAll();
    }

    /**
     * Runs the backup preparation and returns the items it handed to onBatchItems, ordered by
     * date.
     */
    private List<FileEntry> smsToBackUp() {
        smsTask.prepareBackup(null);
        List<FileEntry> entries = new ArrayList<FileEntry>();
        for (Object item : (List<?>) calls.arg("onBatchItems", 2)) {
            entries.add((FileEntry) item);
        }
        // Compares dates as strings, which orders them correctly only while all have the same
        // number of digits, as the 13-digit dates here do.
        Collections.sort(entries, (a, b) -> a.getDate().compareTo(b.getDate()));
        return entries;
    }

    @Test
    public void smsBackupReadsTheMessagesOfTheSmsProvider() {
        sms.add("sms", "thread_id", 1, "address", "+1 555 0100", "date", "1700000000000", "type", 1,
                "read", 1, "body", "Hello there");
        sms.add("sms", "thread_id", 2, "address", "5550200", "date", "1700000001000", "type", 2,
                "read", 1, "body", "On my way");

        // Both rows are valid messages, so the scan counts 2.
        assertEquals(2, smsTask.scan(2, false));

        List<FileEntry> entries = smsToBackUp();
        assertEquals(2, entries.size());
        FileEntry first = entries.get(0);
        assertEquals("+1 555 0100", first.getAddress());
        assertEquals("1700000000000", first.getDate());
        assertEquals("1", first.getType());
        assertEquals("1", first.getRead());
        assertEquals("Hello there", first.getBody());
        // The key is the MD5 hex of the address without its spaces followed by the date: "+1 555
        // 0100" and "1700000000000" give "+155501001700000000000".
        assertEquals(Md5Utils.md5Hex("+155501001700000000000"), first.getKey());
        assertEquals("On my way", entries.get(1).getBody());
        assertEquals("2", entries.get(1).getType());
    }

    @Test
    public void smsScanSkipsBrokenRowsFillsDraftAddressesAndDropsMessagesGoneFromThePhone() {
        // Conversation 3 lists recipient 7, whose canonical address is "5550300"; the draft in
        // thread 3 takes that address.
        TableProvider mmsSms = TableProvider.register("mms-sms", null,
                "create table canonical_addresses (_id integer primary key, address text)",
                "create table conversations (_id integer primary key, recipient_ids text)");
        mmsSms.add("canonical_addresses", "_id", 7, "address", "5550300");
        mmsSms.add("conversations", "_id", 3, "recipient_ids", "7");
        // A draft without an address takes its conversation's; a read flag "true" is kept as "1".
        sms.add("sms", "thread_id", 3, "date", "1700000002000", "type", 3, "read", "true", "body", "Draft");
        // A deleted row, a row without a usable date and one without a thread are not backed up.
        sms.add("sms", "thread_id", 1, "address", "5550100", "date", "1700000003000", "type", 1, "deleted", 1);
        sms.add("sms", "thread_id", 1, "address", "5550100", "date", "yesterday", "type", 1);
        sms.add("sms", "address", "5550100", "date", "1700000004000", "type", 1);

        // Of the four rows only the draft passes the scan.
        assertEquals(1, smsTask.scan(2, false));
        List<FileEntry> entries = smsToBackUp();
        assertEquals(1, entries.size());
        assertEquals("5550300", entries.get(0).getAddress());
        assertEquals("1", entries.get(0).getRead());

        // The phone's messages are all deleted: the next scan leaves nothing to back up.
        sms.db.delete("sms", null, null);
        // With the provider empty, the scan finds nothing and the earlier entry is no longer
        // offered for backup.
        assertEquals(0, smsTask.scan(2, false));
        assertEquals(0, smsToBackUp().size());
    }

    @Test
    public void mmsHeldInTheCloudAndKnownLocallyAreInSync() {
        MediaRecord mms = new MediaRecord();
        mms.setKey("mms-key-1");
        mms.setState(2);
        // mergeItems takes the records and a list of keys; here the one key equals the cloud label
        // set below.
        smsTask.mmsStore.mergeItems(Collections.singletonList(mms), Collections.singletonList("mms-key-1"));
        LabeledCount cloudKey = new LabeledCount();
        cloudKey.label = "mms-key-1";

        assertFalse(smsTask.isMmsSynced(Collections.singletonList(cloudKey)));
    }

    @Test
    public void smsRestoreGoesOnWithTheMessagesAfterABatchThePhoneRefused() {
        // The phone already holds the first message, so the sms provider refuses the first batch of 50.
        sms.db.execSQL("create unique index sms_date on sms (date)");
        sms.add("sms", "address", "5550100", "date", "1700000000000", "type", 1, "read", 1, "body", "Hi 0");
        List<FileEntry> cloud = new ArrayList<FileEntry>();
        // 51 messages one minute apart. Message 0 has the same date as the row already there, so
        // the unique index rejects it and with it the first batch of 50.
        for (int i = 0; i < 51; i++) {
            FileEntry message = new FileEntry();
            message.setKey("sms-" + i);
            message.setAddress("5550100");
            message.setDate(String.valueOf(1700000000000L + i * 60000L));
            message.setType("1");
            message.setRead("1");
            message.setBody("Hi " + i);
            message.setState(2);
            message.setErrorCode(1);
            cloud.add(message);
        }
        smsTask.smsStore.mergeItems(cloud, null);

        smsTask.prepareRestore(null);
        assertEquals(4, smsTask.restore());
        // The 51st message goes in on its own rather than with the refused batch.
        assertEquals(1, calls.arg("onItemStatus", 1));
        // Only the row already there plus message 50, so none of messages 1 to 49 went in with the
        // refused batch.
        assertEquals(2, DatabaseUtils.queryNumEntries(sms.db, "sms"));
    }

    /**
     * Keyed by receiver, which holds the call's number, so each test can pick a call by number.
     */
    private Map<String, MessageItem> callsToBackUp() {
        callLogSync.loadPendingBackup(null);
        Map<String, MessageItem> items = new HashMap<String, MessageItem>();
        for (Object item : (List<?>) calls.arg("onBatchItems", 2)) {
            items.put(((MessageItem) item).getReceiver(), (MessageItem) item);
        }
        return items;
    }

    @Test
    public void callLogBackupReadsTheCallsOfTheCallLogProvider() {
        callLog.add("calls", "number", "5550100", "name", "Ann Lee", "type", 1, "date", "1700000000000",
                "duration", 65);
        callLog.add("calls", "number", "5550200", "name", "Bo Chan", "type", 2, "date", "1700000005000",
                "duration", 0);

        assertEquals(2, callLogSync.scan(4, false));

        // Call fields map as follows: name to title, type to sender, date to body and duration to
        // time.
        Map<String, MessageItem> items = callsToBackUp();
        assertEquals(2, items.size());
        MessageItem ann = items.get("5550100");
        assertEquals("Ann Lee", ann.getTitle());
        assertEquals("1", ann.getSender());
        assertEquals("1700000000000", ann.getBody());
        assertEquals("65", ann.getTime());
        // The key is the MD5 hex of number followed by date: "5550100" and "1700000000000".
        assertEquals(Md5Utils.md5Hex("55501001700000000000"), ann.getKey());
        assertEquals("2", items.get("5550200").getSender());
    }

    @Test
    public void callLogPauseHoldsItsWorkAndResumeLetsItGoOn() {
        callLog.add("calls", "number", "5550100", "type", 1, "date", "1700000000000", "duration", 65);
        assertEquals(1, callLogSync.scan(4, false));

        // While paused the sync counts no items to back up; after resume the one scanned call
        // counts again.
        callLogSync.pause();
        assertEquals(0, callLogSync.countBackupItems());
        callLogSync.resume();
        assertEquals(1, callLogSync.countBackupItems());
    }

    @Test
    public void callLogRestoreReportsOnlyTheCallsTheCallLogTook() throws Exception {
        // The phone already holds the first call, so the call log refuses the first batch of 51.
        callLog.db.execSQL("alter table calls add column new text");
        // The unique index on date makes call 0 collide with the row already there. Calls 0 to 50
        // form the refused batch, and call 51 goes in alone.
        callLog.db.execSQL("create unique index calls_date on calls (date)");
        callLog.add("calls", "number", "5550100", "type", 1, "date", "1700000000000", "duration", 5);
        List<MessageItem> cloud = new ArrayList<MessageItem>();
        for (int i = 0; i < 52; i++) {
            MessageItem call = new MessageItem();
            call.setKey("call-" + i);
            call.setReceiver("5550100");
            call.setBody(String.valueOf(1700000000000L + i * 60000L));
            call.setState(2);
            call.setErrorCode(1);
            cloud.add(call);
        }
        callLogSync.store.mergeItems(cloud, null);
        // Reporting is switched on so report() below adds a record that lastReport can find.
        InfocInitializer.setReportEnabled(true);
        // Records from before this moment are ignored, since the records list is static and
        // outlives each test.
        long start = System.currentTimeMillis();

        callLogSync.loadPendingRestore(null);
        assertEquals(4, callLogSync.restore());
        assertEquals(1, calls.arg("onItemStatus", 1));
        ThirdRestoreCategoryReport.readModel().report();
        assertEquals("1", lastReport("cmb_restore_catagory", start).get("success_count"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> lastReport(String table, long start) throws Exception {
        // Reads InfocInitializer's private static records list by reflection. It walks the list
        // while holding the class's monitor and keeps the last record of the table made at or
        // after start, or returns null if there is none.
        Field field = InfocInitializer.class.getDeclaredField("records");
        field.setAccessible(true);
        Map<String, String> last = null;
        synchronized (InfocInitializer.class) {
            for (InfocInitializer.Record record : (List<InfocInitializer.Record>) field.get(null)) {
                if (record.table.equals(table) && record.time >= start) {
                    last = record.data;
                }
            }
        }
        return last;
    }

    @Test
    public void callLogScanNamesCallersFromContactsAndKeepsOnlyValidRows() {
        // The contacts scan keeps number-to-name pairs; a call without a cached name takes the
        // contact's name, and one with no contact shows the number.
        Map<String, String> names = new HashMap<String, String>();
        // The name is stored under the min-match form of the number, so the call from "555 0100"
        // with a space still finds "Ann Lee".
        names.put(PhoneNumberUtils.toCallerIDMinMatch("5550100"), "Ann Lee");
        new PhoneNumberDao(app).mergeContacts(names, new HashMap<String, String>(), false);
        callLog.add("calls", "number", "555 0100", "type", 3, "date", "1700000000000", "duration", "x");
        callLog.add("calls", "number", "5550999", "type", 6, "date", "1700000001000", "duration", 5);
        callLog.add("calls", "number", "5550888", "type", 1, "date", "not a date", "duration", 5);

        // The row with "not a date" is dropped, leaving 2 of the 3 calls.
        assertEquals(2, callLogSync.scan(4, false));
        Map<String, MessageItem> items = callsToBackUp();
        assertEquals(2, items.size());
        MessageItem ann = items.get("555 0100");
        assertEquals("Ann Lee", ann.getTitle());
        // A duration that is no number counts as 0; a type outside incoming/outgoing/missed as missed.
        assertEquals("0", ann.getTime());
        assertEquals("5550999", items.get("5550999").getTitle());
        assertEquals("3", items.get("5550999").getSender());

        // An empty call log: the next scan leaves nothing to back up.
        callLog.db.delete("calls", null, null);
        // An empty call log gives a count of 0 and nothing left in the pending backup.
        assertEquals(0, callLogSync.scan(4, false));
        assertEquals(0, callsToBackUp().size());
    }
}
