/*
 * Checks contacts backup and restore against fake contacts tables that tests fill row by row and
 * also query with raw SQL. A backup runs `scanContacts` and then `prepareBackup`. Its records are
 * read from the third argument of the listener's last `onRetryItems` call. A restore passes cloud
 * records through a `ListBatchListener` in the order `onStart`, `onData` for each record, then
 * `onEnd`. It then runs `prepareRestore` and `restoreContacts`, and reads what landed in
 * `raw_contacts` and `data`. The manager's own stores are shared across tests, so `setUp` empties
 * both before each test.
 */
package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.Property;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts backup (the phone's contacts read into the records the upload sends) and restore
 * (records from the cloud written back to the phone), through the contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    /**
     * Fake contacts provider; tests add rows through it and read its `db` directly to see what a
     * restore wrote.
     */
    private TableProvider contacts;
    /**
     * Keeps only the latest arguments of each listener method, so a value must be read right after
     * the call that produced it.
     */
    private final ListenerCalls calls = new ListenerCalls();
    private ContactsSyncManager manager;

    @Before
    public void setUp() {
        contacts = new PhoneContacts().provider;
        Application app = RuntimeEnvironment.getApplication();
        // Every progress report of the manager goes to `calls`, which is where `backupRecords`
        // finds the upload list.
        manager = new ContactsSyncManager(app, new CloudTransferEngine(app), calls.listener);
        // The app keeps one database open for the whole process, so each test starts from empty tables.
        manager.contactStore.deleteAll();
        // The group store is emptied too, so groups left by an earlier test cannot reach the next
        // one.
        manager.groupStore.deleteAll();
    }

    /**
     * One contact: contact 1 owns raw contact 10 through `contact_id`. Four data rows hang off
     * `raw_contact_id` 10, one each for name, phone, email and IM, picked by `mimetype`.
     */
    private void addAnn() {
        contacts.add("contacts", "_id", 1);
        contacts.add("raw_contacts", "_id", 10, "contact_id", 1, "account_name", "ann@example.com",
                "account_type", "com.google", "starred", 1, "sourceid", "src-10", "sync1", "s1");
        contacts.add("data", "raw_contact_id", 10, "mimetype", StructuredName.CONTENT_ITEM_TYPE,
                "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
        contacts.add("data", "raw_contact_id", 10, "mimetype", Phone.CONTENT_ITEM_TYPE,
                "data1", "555 0100", "data2", 2);
        contacts.add("data", "raw_contact_id", 10, "mimetype", Email.CONTENT_ITEM_TYPE,
                "data1", "ann@example.com", "data2", 1);
        contacts.add("data", "raw_contact_id", 10, "mimetype", Im.CONTENT_ITEM_TYPE,
                "data1", "ann.lee", "data2", 3, "data5", 5);
    }

    /**
     * Reads the list from the last `onRetryItems` call, so the scan before it sets what the list
     * holds.
     */
    private List<?> backupRecords() {
        manager.prepareBackup(null);
        return (List<?>) calls.arg("onRetryItems", 2);
    }

    @Test
    public void backupReadsThePhoneContactsIntoTheUploadRecords() {
        addAnn();

        assertEquals(1, manager.scanContacts(1, false, true));

        List<?> records = backupRecords();
        assertEquals(1, records.size());
        ContactRecord ann = (ContactRecord) records.get(0);
        assertEquals("Ann Lee", ann.getDisplayName());
        assertEquals("Ann", ann.getGivenName());
        assertEquals("Lee", ann.getFamilyName());
        // The number's space is gone: "555 0100" comes back as "5550100". The phone type from
        // `data2` goes into the path.
        assertEquals("5550100", ann.getPhones().get(0).getName());
        assertEquals("2", ann.getPhones().get(0).getPath());
        assertEquals("ann@example.com", ann.getEmails().get(0).getName());
        assertEquals("1", ann.getEmails().get(0).getPath());
        // An email with no label carries an empty hash rather than null.
        assertEquals("", ann.getEmails().get(0).getHash());
        assertEquals("ann.lee", ann.getIms().get(0).getName());
        // The IM's `data5` value 5 comes back as the record's size field.
        assertEquals("5", ann.getIms().get(0).getSize());
        assertEquals("ann@example.com", ann.getAccountName());
        assertEquals("com.google", ann.getAccountType());
        assertEquals("src-10", ann.getSourceId());
        assertEquals("s1", ann.getSync1());
        assertEquals("1", ann.getStarred());
    }

    @Test
    public void scanSkipsDeletedAndEmptyRawContactsAndDropsContactsGoneFromThePhone() {
        addAnn();
        // A deleted raw contact and one without data rows give no record.
        contacts.add("contacts", "_id", 2);
        // Flagged `deleted` = 1, so it is skipped even though it has a name row.
        contacts.add("raw_contacts", "_id", 20, "contact_id", 2, "deleted", 1);
        contacts.add("data", "raw_contact_id", 20, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", "Gone");
        contacts.add("contacts", "_id", 3);
        // Raw contact 30 has no data rows at all, so it gives no record either.
        contacts.add("raw_contacts", "_id", 30, "contact_id", 3);
        assertEquals(1, manager.scanContacts(1, false, true));
        assertEquals(1, backupRecords().size());

        // The phone's contacts are emptied: the next scan finds none and nothing is left to back up.
        contacts.db.delete("contacts", null, null);
        assertEquals(0, manager.scanContacts(1, false, true));
        assertEquals(0, backupRecords().size());
    }

    /**
     * Wraps each record in a `Property` as the cloud query hands it over. `onEnd` closes the batch
     * so the records count as pending restore.
     */
    private void receiveFromCloud(ContactRecord... records) {
        ListBatchListener cloud = new ListBatchListener(manager, (byte) 0);
        cloud.onStart();
        for (ContactRecord record : records) {
            Property<ContactRecord> property = new Property<ContactRecord>();
            property.setValue(record);
            cloud.onData(property);
        }
        cloud.onEnd();
    }

    /**
     * Maps number, type and label onto the record's name, path and hash fields.
     */
    private static TripleRecord phone(String number, String type, String label) {
        TripleRecord phone = new TripleRecord();
        phone.setName(number);
        phone.setPath(type);
        phone.setHash(label);
        return phone;
    }

    /**
     * Renders each data row as "kind|data1|data2|data3". The kind is the text after the last "/"
     * of the mimetype, so "…/phone_v2" becomes "phone_v2". A NULL column would print as "null", so
     * an empty field in an expected string means the column holds empty text.
     */
    private List<String> dataRows(String where) {
        List<String> rows = new ArrayList<String>();
        // `order by _id` keeps insertion order, which the exact string match of the missing-fields
        // test relies on.
        Cursor c = contacts.db.rawQuery("select mimetype, data1, data2, data3 from data where " + where
                + " order by _id", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0).replaceAll(".*/", "") + "|" + c.getString(1) + "|" + c.getString(2)
                    + "|" + c.getString(3));
        }
        c.close();
        return rows;
    }

    @Test
    public void restoreWritesCloudRecordsBackToThePhone() {
        ContactRecord bo = new ContactRecord();
        bo.setKey("cloud-bo");
        bo.setDisplayName("Bo Chan");
        bo.setGivenName("Bo");
        bo.setFamilyName("Chan");
        bo.setAccountName("bo@example.com");
        bo.setAccountType("com.google");
        bo.setAggregationMode("0");
        bo.setStarred("1");
        bo.addPhone(phone("5550199", "2", ""));
        TenFieldRecord email = new TenFieldRecord();
        email.setName("bo@example.com");
        email.setPath("1");
        bo.addEmail(email);
        receiveFromCloud(bo);
        // The one received record is waiting to be restored.
        assertEquals(1, manager.countPendingRestore());

        manager.prepareRestore(null);
        // Returns 0 when every contact is written; the refused-batch test below gets 4.
        assertEquals(0, manager.restoreContacts(false));

        // The account and the starred flag go to `raw_contacts`, not to data rows.
        Cursor raw = contacts.db.rawQuery("select _id, account_name, account_type, starred from raw_contacts", null);
        assertEquals(1, raw.getCount());
        raw.moveToFirst();
        assertEquals("bo@example.com", raw.getString(1));
        assertEquals("com.google", raw.getString(2));
        assertEquals("1", raw.getString(3));
        long rawId = raw.getLong(0);
        raw.close();
        List<String> rows = dataRows("raw_contact_id = " + rawId);
        // Three rows: name, phone and email. The phone and email have no label, so `data3` holds
        // empty text.
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.contains("name|Bo Chan|Bo|Chan"));
        assertTrue(rows.toString(), rows.contains("phone_v2|5550199|2|"));
        assertTrue(rows.toString(), rows.contains("email_v2|bo@example.com|1|"));
        // Restored records leave the restore list.
        assertEquals(0, manager.countPendingRestore());
    }

    @Test
    public void restoreOfARecordWithMissingFieldsWritesOnlyWhatItHas() {
        // No name, no email; one phone with a label but no type, one whose label is only backslashes.
        ContactRecord bare = new ContactRecord();
        bare.setKey("cloud-bare");
        bare.setAggregationMode("0");
        // An empty type with a label; the test expects type 0.
        bare.addPhone(phone("5550111", "", "Boat"));
        // The Java literal is two backslash characters.
        bare.addPhone(phone("5550122", "1", "\\\\"));
        receiveFromCloud(bare);

        manager.prepareRestore(null);
        assertEquals(0, manager.restoreContacts(false));

        // The label without a type gets the custom type 0; the backslash-only label counts as empty.
        assertEquals("[phone_v2|5550111|0|Boat, phone_v2|5550122|1|]", dataRows("1").toString());
    }

    private int count(String table) {
        Cursor c = contacts.db.rawQuery("select * from " + table, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void aBatchThePhoneRefusesIsRestoredOneContactAtATimeNextTime() {
        // The phone refuses notes; the batch holding one fails whole.
        contacts.db.execSQL("create trigger refuse_notes before insert on data when new.mimetype = '"
                + Note.CONTENT_ITEM_TYPE + "' begin select raise(abort, 'refused'); end");
        ContactRecord cy = new ContactRecord();
        cy.setKey("cloud-cy");
        cy.setDisplayName("Cy Dee");
        cy.setAggregationMode("0");
        cy.setNote("call after 6");
        cy.addPhone(phone("5550133", "2", ""));
        ContactRecord dan = new ContactRecord();
        dan.setKey("cloud-dan");
        dan.setDisplayName("Dan Eve");
        dan.setAggregationMode("0");
        receiveFromCloud(cy, dan);

        manager.prepareRestore(null);
        // The failed batch reports 4 and leaves no raw contact, so nothing of either contact stays
        // half-written. Both stay pending for the next run.
        assertEquals(4, manager.restoreContacts(false));
        assertEquals(0, count("raw_contacts"));
        assertEquals(2, manager.countPendingRestore());

        // The retry inserts contact by contact: everything but the refused note arrives.
        manager.prepareRestore(null);
        assertEquals(0, manager.restoreContacts(false));
        assertEquals(2, count("raw_contacts"));
        List<String> rows = dataRows("1");
        assertTrue(rows.toString(), rows.contains("phone_v2|5550133|2|"));
        // With no given or family name set, `data2` and `data3` hold empty text.
        assertTrue(rows.toString(), rows.contains("name|Cy Dee||"));
        assertTrue(rows.toString(), rows.contains("name|Dan Eve||"));
        // The refused note is the only thing missing.
        assertEquals(0, dataRows("mimetype = '" + Note.CONTENT_ITEM_TYPE + "'").size());
        assertEquals(0, manager.countPendingRestore());
    }
}
