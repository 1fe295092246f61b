package com.drarivik.kbackup.backup;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.drarivik.kbackup.engine.EngineServiceLocator;

/**
 * The phone's contacts in the contacts provider, for tests: each given as its name and, where not
 * null, a phone number and an e-mail.
 */
public final class PhoneContacts {
    public final TableProvider provider = TableProvider.register(ContactsContract.AUTHORITY, null,
            "create table contacts (_id integer primary key, last_time_contacted integer default 0)",
            "create table raw_contacts (_id integer primary key, contact_id integer, account_name text,"
                    + " account_type text, aggregation_mode integer default 0, starred integer default 0,"
                    + " sourceid text, sync1 text, sync2 text, sync3 text, sync4 text, deleted integer default 0,"
                    + " version integer default 1)",
            "create table data (_id integer primary key, raw_contact_id integer, mimetype text, data1 text,"
                    + " data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data8 text,"
                    + " data9 text, data10 text, data14 text, data15 blob)",
            "create table groups (_id integer primary key, title text, notes text, system_id text,"
                    + " group_visible integer, should_sync integer, account_name text, account_type text,"
                    + " sourceid text, sync1 text, sync2 text, sync3 text, sync4 text)");
    private int lastId = 0;

    /** Adds a contact of one raw contact. */
    public PhoneContacts add(String name, String phone, String email) {
        int id = ++lastId;
        provider.add("contacts", "_id", id);
        provider.add("raw_contacts", "_id", id, "contact_id", id);
        provider.add("data", "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        if (phone != null) {
            provider.add("data", "raw_contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", phone,
                    "data2", 2);
        }
        if (email != null) {
            provider.add("data", "raw_contact_id", id, "mimetype", Email.CONTENT_ITEM_TYPE, "data1", email,
                    "data2", 1);
        }
        return this;
    }

    /**
     * For tests of the screens: contacts given as name and e-mail pairs (a null e-mail for none),
     * scanned into the engine's contact store as the engine's scan does. The store is emptied first,
     * since the app keeps one database for the whole process.
     */
    public static void scanIntoEngine(String... namesAndEmails) {
        PhoneContacts contacts = new PhoneContacts();
        for (int i = 0; i < namesAndEmails.length; i += 2) {
            contacts.add(namesAndEmails[i], null, namesAndEmails[i + 1]);
        }
        ContactsSyncManager manager = EngineServiceLocator.getInstance().getSyncRecordDao();
        manager.contactStore.deleteAll();
        manager.groupStore.deleteAll();
        manager.scanContacts(1, false, true);
    }
}
