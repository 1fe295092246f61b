package com.drarivik.kbackup.backup;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.drarivik.kbackup.engine.EngineServiceLocator;

/**
 * For tests of the screens: the phone's contacts in the contacts provider, given as name and
 * e-mail pairs (a null e-mail for none), scanned into the engine's contact store as the engine's
 * scan does. The store is emptied first, since the app keeps one database for the whole process.
 */
public final class PhoneContacts {
    public static void scanIntoEngine(String... namesAndEmails) {
        TableProvider contacts = TableProvider.register(ContactsContract.AUTHORITY, null,
                "create table contacts (_id integer primary key)",
                "create table raw_contacts (_id integer primary key, contact_id integer, account_name text,"
                        + " account_type text, aggregation_mode integer default 0, starred integer default 0,"
                        + " sourceid text, sync1 text, sync2 text, sync3 text, sync4 text, deleted integer default 0)",
                "create table data (_id integer primary key, raw_contact_id integer, mimetype text, data1 text,"
                        + " data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data8 text,"
                        + " data9 text, data10 text, data14 text, data15 blob)",
                "create table groups (_id integer primary key, title text, notes text, system_id text,"
                        + " group_visible integer, should_sync integer, account_name text, account_type text,"
                        + " sourceid text, sync1 text, sync2 text, sync3 text, sync4 text)");
        for (int i = 0; i < namesAndEmails.length; i += 2) {
            int id = i / 2 + 1;
            contacts.add("contacts", "_id", id);
            contacts.add("raw_contacts", "_id", id, "contact_id", id);
            contacts.add("data", "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE,
                    "data1", namesAndEmails[i]);
            if (namesAndEmails[i + 1] != null) {
                contacts.add("data", "raw_contact_id", id, "mimetype", Email.CONTENT_ITEM_TYPE,
                        "data1", namesAndEmails[i + 1], "data2", 1);
            }
        }
        ContactsSyncManager manager = EngineServiceLocator.getInstance().getSyncRecordDao();
        manager.contactStore.deleteAll();
        manager.groupStore.deleteAll();
        manager.scanContacts(1, false, true);
    }
}
