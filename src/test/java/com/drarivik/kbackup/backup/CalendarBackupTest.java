/*
 * Checks the calendar backup manager against a calendar provider registered in the test, with a
 * calendars table and an events table. A scan counts the provider's events, and prepareBackup
 * hands them to the listener's onBatchItems. The checks there cover each event's calendar key and
 * unique key, both MD5 digests of concatenated fields. A second test covers the detail list, and
 * then how a left-out event, a new event and a vanished event move the counts and the checked
 * keys. It ends with the check that decides whether the cloud list must be read again.
 */
package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.kbackup.aidl.CalendarItem;
import com.drarivik.kbackup.model.CalendarEvent;
import com.drarivik.kbackup.net.CalendarCloudTransferEngine;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.request.LabeledCount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar backup reading the events of the phone's calendar provider. (Cloud events come
 * only from the event service, which is not here, so the restore is not reached.)
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarBackupTest {
    /**
     * The flag passed as scan's first argument in every scan here.
     */
    private static final int SCAN_LOCAL = 0x4000;

    private final ListenerCalls calls = new ListenerCalls();
    private Application app;
    private AlarmManager2 calendar;
    private TableProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager gets the recording listener plus a calendar engine and a general cloud
        // engine.
        calendar = new AlarmManager2(app, calls.listener, new CalendarCloudTransferEngine(app),
                new CloudTransferEngine(app));
    }

    private void registerCalendar() {
        provider = TableProvider.register("com.android.calendar", null,
                "create table calendars (_id integer primary key, account_name text, account_type text,"
                        + " calendar_displayName text, calendar_color integer)",
                "create table events (_id integer primary key, calendar_id integer, title text,"
                        + " description text, eventLocation text, dtstart integer, dtend integer, duration text,"
                        + " eventTimezone text, allDay integer, rrule text, eventColor integer,"
                        + " deleted integer default 0)");
        // Calendar 1 is an account calendar and calendar 2 a local one; each has its own colour,
        // which the detail list copies onto its events.
        provider.add("calendars", "_id", 1, "account_name", "ann@example.com", "account_type", "com.google",
                "calendar_displayName", "Work", "calendar_color", 0xff3366cc);
        provider.add("calendars", "_id", 2, "account_name", "Phone", "account_type", "LOCAL",
                "calendar_displayName", "Birthdays", "calendar_color", 0xff33aa33);
    }

    /**
     * Mirrors the event key: the MD5 of the calendar key, title, start, end, duration, rule and
     * all-day flag joined without separators. For the birthday, the end is 0 because no dtend was
     * stored.
     */
    private static String key(String calendarKey, String title, long start, long end, String duration,
            String rrule, int allDay) {
        return Md5Utils.md5Hex(calendarKey + title + start + end + duration + rrule + allDay);
    }

    /**
     * Builds one entry of the list hasChanged inspects: a label naming an event and a count.
     */
    private static LabeledCount count(String label, int count) {
        LabeledCount labeled = new LabeledCount();
        labeled.label = label;
        labeled.count = count;
        return labeled;
    }

    private List<CalendarEvent> toBackUp() {
        // prepareBackup hands its events as the third argument of onBatchItems.
        calendar.prepareBackup(null);
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        for (Object event : (List<?>) calls.arg("onBatchItems", 2)) {
            events.add((CalendarEvent) event);
        }
        // Sorting by start time fixes the order: the birthday (1690000000000) comes before the
        // review (1700000000000).
        Collections.sort(events, (a, b) -> Long.compare(a.getDtStart(), b.getDtStart()));
        return events;
    }

    @Test
    public void calendarBackupReadsTheEventsOfTheCalendarProvider() {
        registerCalendar();
        provider.add("events", "calendar_id", 1, "title", "Design review", "eventLocation", "Room 4",
                "dtstart", 1700000000000L, "dtend", 1700003600000L, "eventTimezone", "Europe/Berlin", "allDay", 0);
        provider.add("events", "calendar_id", 2, "title", "Ann's birthday", "dtstart", 1690000000000L,
                "duration", "P1D", "allDay", 1, "rrule", "FREQ=YEARLY");
        provider.add("events", "calendar_id", 1, "title", "Cancelled", "dtstart", 1710000000000L, "deleted", 1);

        // The third event is flagged deleted, so only two of the three rows are counted.
        assertEquals(2, calendar.scan(SCAN_LOCAL, true));
        assertEquals(2, calendar.getBackupCount());

        List<CalendarEvent> events = toBackUp();
        assertEquals(2, events.size());
        CalendarEvent birthday = events.get(0);
        // The calendar key is the MD5 of account name, account type and display name joined with
        // '|'.
        String birthdays = Md5Utils.md5Hex("Phone|LOCAL|Birthdays");
        assertEquals(birthdays, birthday.getCalendarUniqueKey());
        assertEquals("FREQ=YEARLY", birthday.getRrule());
        assertEquals("P1D", birthday.getDuration());
        assertEquals(key(birthdays, "Ann's birthday", 1690000000000L, 0, "P1D", "FREQ=YEARLY", 1),
                birthday.getUniqueKey());
        CalendarEvent review = events.get(1);
        assertEquals("Design review", review.getTitle());
        assertEquals("Room 4", review.getEventLocation());
        assertEquals(1700003600000L, review.getDtEnd());
        assertEquals(Md5Utils.md5Hex("ann@example.com|com.google|Work"), review.getCalendarUniqueKey());
    }

    @Test
    public void calendarListAndChangeCountFollowTheProviderAndTheSelection() {
        // Without a registered calendar provider the manager reports itself disabled.
        assertFalse(calendar.isEnabled());
        registerCalendar();
        assertTrue(calendar.isEnabled());
        provider.add("events", "calendar_id", 2, "title", "Ann's birthday", "dtstart", 1690000000000L,
                "duration", "P1D", "allDay", 1, "rrule", "FREQ=YEARLY");
        provider.add("events", "calendar_id", 1, "title", "Standup", "dtstart", 1700000000000L,
                "dtend", 1700000900000L);
        calendar.scan(SCAN_LOCAL, true);

        // The detail list: each event with its calendar's colour, yearly events marked.
        Map<String, CalendarItem> shown = calendar.loadBackupItems();
        Map<String, CalendarItem> byTitle = new HashMap<String, CalendarItem>();
        for (CalendarItem item : shown.values()) {
            byTitle.put(item.getEventTitle(), item);
        }
        CalendarItem birthday = byTitle.get("Ann's birthday");
        // The colour comes from the Birthdays calendar, since the event sits in calendar 2.
        assertEquals(0xff33aa33, birthday.getColor());
        assertTrue(birthday.isAnnual());
        assertEquals(1, birthday.getState());
        assertEquals(1, birthday.getSyncStatus());
        assertFalse(byTitle.get("Standup").isAnnual());

        // An event the user left out stays out on the next scan; a new one is checked.
        String standup = byTitle.get("Standup").getTitle();
        // Passing Standup's key in the second argument unchecks it; it must stay unchecked after
        // the next scan.
        calendar.updateBackupState(null, new String[] {standup});
        provider.add("events", "calendar_id", 1, "title", "Retro", "dtstart", 1700100000000L,
                "dtend", 1700103600000L);
        provider.db.delete("events", "title = 'Ann''s birthday'", null);
        // One event appeared and one disappeared.
        assertEquals(2, calendar.scanChanged(SCAN_LOCAL, true));
        // Standup and Retro remain; the birthday row was deleted.
        assertEquals(2, calendar.getLocalCount());
        List<String> checked = calendar.getBackupKeys();
        // Only Retro is checked, since Standup was left out by the user.
        assertEquals(1, checked.size());
        assertEquals("Retro", calendar.loadBackupItems().get(checked.get(0)).getEventTitle());

        // The cloud list must be read again when an entry reports a change or names an unknown event.
        assertTrue(calendar.hasChanged(Arrays.asList(count("x", 1))));
        assertTrue(calendar.hasChanged(Arrays.asList(count(standup, 0))));
        // An empty list gives no reason to read the cloud list again.
        assertFalse(calendar.hasChanged(new ArrayList<LabeledCount>()));
    }
}
