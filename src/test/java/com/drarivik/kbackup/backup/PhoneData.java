package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/** For the jobs' tests: a phone with two contacts, messages and calls, an event, a bookmark, an alarm, a word and a
 * camera picture in its providers. */
public final class PhoneData {
    public final TableProvider contacts = TableProvider.register(ContactsContract.AUTHORITY, null,
            "create table contacts (_id integer primary key, last_time_contacted integer default 0)",
            "create table raw_contacts (_id integer primary key, contact_id integer, account_name text,"
                    + " account_type text, version integer default 1, aggregation_mode integer default 0, starred integer default 0,"
                    + " sourceid text, sync1 text, sync2 text, sync3 text, sync4 text, deleted integer default 0)",
            "create table data (_id integer primary key, raw_contact_id integer, mimetype text, data1 text,"
                    + " data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data8 text,"
                    + " data9 text, data10 text, data14 text, data15 blob)",
            "create table groups (_id integer primary key, title text, notes text, system_id text,"
                    + " group_visible integer, should_sync integer, account_name text, account_type text,"
                    + " sourceid text, sync1 text, sync2 text, sync3 text, sync4 text)");
    public final TableProvider sms = TableProvider.register("sms", "sms",
            "create table sms (_id integer primary key, thread_id integer, address text, date text,"
                    + " type text, read text, body text, deleted integer default 0)",
            "create view inbox as select * from sms where type = 1");
    public final TableProvider callLog = TableProvider.register(CallLog.AUTHORITY, null,
            "create table calls (_id integer primary key, number text, name text, type integer,"
                    + " date text, duration text, new integer)");

    public final TableProvider calendar = TableProvider.register("com.android.calendar", null,
            "create table calendars (_id integer primary key, account_name text, account_type text,"
                    + " calendar_displayName text, calendar_color integer)",
            "create table events (_id integer primary key, calendar_id integer, title text,"
                    + " description text, eventLocation text, dtstart integer, dtend integer, duration text,"
                    + " eventTimezone text, allDay integer, rrule text, eventColor integer,"
                    + " deleted integer default 0)");
    public final TableProvider browser = TableProvider.register("browser", null,
            "create table bookmarks (_id integer primary key, title text, url text, visits integer, date integer,"
                    + " created integer, bookmark integer, favicon blob)");
    public final TableProvider clock = TableProvider.register("com.android.deskclock", null,
            "create table alarm (_id integer primary key, hour text, minutes text, daysofweek text,"
                    + " alarmtime text, enabled text, vibrate text, alert text, type text)");
    public final TableProvider words = TableProvider.register("user_dictionary", null,
            "create table words (_id integer primary key, word text, frequency integer, locale text,"
                    + " appid integer, shortcut text)");
    public final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

    public PhoneData() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        calendar.add("calendars", "_id", 1, "account_name", "Phone", "account_type", "LOCAL",
                "calendar_displayName", "Home", "calendar_color", 0xff33aa33);
        calendar.add("events", "calendar_id", 1, "title", "Dentist", "dtstart", 1700000000000L,
                "dtend", 1700003600000L, "eventTimezone", "UTC", "allDay", 0);
        browser.add("bookmarks", "title", "News", "url", "https://news.example.com/", "visits", 3,
                "date", 1700000000000L, "created", 1690000000000L, "bookmark", 1);
        clock.add("alarm", "hour", 7, "minutes", 30, "daysofweek", 31, "alarmtime", 0, "enabled", 1,
                "vibrate", 1, "type", 0);
        words.add("words", "word", "Kubernetes", "frequency", 250, "locale", "en_US", "appid", 0);
        long now = System.currentTimeMillis() / 1000L;
        media.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg"), 2048, now);
        String[] names = {"Ann Lee", "Bob Ray"};
        for (int id = 1; id <= names.length; id++) {
            contacts.add("contacts", "_id", id);
            contacts.add("raw_contacts", "_id", id, "contact_id", id);
            contacts.add("data", "raw_contact_id", id, "mimetype", StructuredName.CONTENT_ITEM_TYPE,
                    "data1", names[id - 1]);
            contacts.add("data", "raw_contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE,
                    "data1", "555010" + id, "data2", 2);
            sms.add("sms", "thread_id", id, "address", "555010" + id, "date", "170000000" + id + "000",
                    "type", 1, "read", 1, "body", "Hello " + id);
            callLog.add("calls", "number", "555010" + id, "type", 1, "date", "170000001" + id + "000",
                    "duration", 30 + id);
        }
    }

    /** Empties the providers, as on a fresh phone, telling their observers. */
    public void clear() {
        for (String table : new String[] {"contacts", "raw_contacts", "data"}) {
            contacts.db.delete(table, null, null);
        }
        sms.db.delete("sms", null, null);
        callLog.db.delete("calls", null, null);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String uri : new String[] {"content://com.android.contacts/data", "content://sms/", "content://call_log/calls"}) {
            resolver.notifyChange(Uri.parse(uri), null);
        }
    }
}
