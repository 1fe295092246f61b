/*
 * Builds a test phone out of content providers registered for each data kind. Each field registers
 * its own provider and tables: contacts from PhoneContacts, plus sms with an inbox view, call log,
 * calendar, browser bookmarks, clock alarms, user dictionary and a media store. The constructor
 * then fills them with rows. clear() empties only the contacts, sms and call tables, so calendar,
 * bookmark, alarm, word and picture rows stay.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/** For the jobs' tests: a phone with two contacts, messages and calls, an event, a bookmark, an alarm, a word and a
 * camera picture in its providers. */
public final class PhoneData {
    /**
     * Two contacts with ids 1 and 2, each with a phone number and no e-mail; only their provider
     * is kept.
     */
    public final TableProvider contacts = new PhoneContacts().add("Ann Lee", "5550101", null)
            .add("Bob Ray", "5550102", null).provider;
    /**
     * The inbox view selects rows of type 1, so both messages added below appear in it as well as
     * in sms.
     */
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
    /**
     * Robolectric creates this provider and attaches it under the "media" authority.
     */
    public final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

    public PhoneData() throws IOException {
        // Marks external storage as mounted before the picture is added under its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The calendar gets _id 1 so the event's calendar_id of 1 points at it.
        calendar.add("calendars", "_id", 1, "account_name", "Phone", "account_type", "LOCAL",
                "calendar_displayName", "Home", "calendar_color", 0xff33aa33);
        calendar.add("events", "calendar_id", 1, "title", "Dentist", "dtstart", 1700000000000L,
                "dtend", 1700003600000L, "eventTimezone", "UTC", "allDay", 0);
        browser.add("bookmarks", "title", "News", "url", "https://news.example.com/", "visits", 3,
                "date", 1700000000000L, "created", 1690000000000L, "bookmark", 1);
        clock.add("alarm", "hour", 7, "minutes", 30, "daysofweek", 31, "alarmtime", 0, "enabled", 1,
                "vibrate", 1, "type", 0);
        words.add("words", "word", "Kubernetes", "frequency", 250, "locale", "en_US", "appid", 0);
        // Seconds rather than milliseconds, as passed with the 2048-byte size to addImage.
        long now = System.currentTimeMillis() / 1000L;
        media.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg"), 2048, now);
        // For id 1 and 2 the addresses "5550101" and "5550102" match the contacts' numbers. The
        // dates are built as strings, e.g. "170000000" + 1 + "000" gives "1700000001000". The
        // calls get durations 31 and 32.
        for (int id = 1; id <= 2; id++) {
            sms.add("sms", "thread_id", id, "address", "555010" + id, "date", "170000000" + id + "000",
                    "type", 1, "read", 1, "body", "Hello " + id);
            callLog.add("calls", "number", "555010" + id, "type", 1, "date", "170000001" + id + "000",
                    "duration", 30 + id);
        }
    }

    /** Empties the providers, as on a fresh phone, telling their observers. */
    public void clear() {
        // Deleting straight through the database bypasses the content resolver, so no observer is
        // told. That is why the notifyChange calls below are needed.
        for (String table : new String[] {"contacts", "raw_contacts", "data"}) {
            contacts.db.delete(table, null, null);
        }
        sms.db.delete("sms", null, null);
        callLog.db.delete("calls", null, null);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // One change notice per emptied provider: contacts data, sms and the call log.
        for (String uri : new String[] {"content://com.android.contacts/data", "content://sms/", "content://call_log/calls"}) {
            resolver.notifyChange(Uri.parse(uri), null);
        }
    }
}
