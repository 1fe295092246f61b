/*
 * Carries one calendar event row as a mutable bean and lets the transfer engine move it as a
 * TransferItem. Each field has a plain getter and setter that stores the argument as given, with
 * no range check, copy or cross-field check. getName hands out uniqueKey as the item's name, and
 * getSize reports a fixed 512, so the engine sees every event as the same size. toString dumps all
 * fields on one line.
 */
package com.drarivik.kbackup.model;

import com.drarivik.kbackup.engine.TransferItem;

public final class CalendarEvent implements TransferItem {
    private int accessLevel;
    private String attendees;
    private int availability;
    /**
     * calendarUniqueKey is a String kept apart from the int calendarId; the two are set
     * independently and nothing here keeps them in step.
     */
    private String calendarUniqueKey;
    private int calendarId;
    private String changekey;
    /**
     * clientChecked, serverChecked and del are booleans that start false on a new object, while
     * the other flag-like fields are ints that start at 0.
     */
    private boolean clientChecked;
    private String customAppPackage;
    private String customAppUri;
    /**
     * Independent of the boolean del field; changing one leaves the other untouched.
     */
    private int deleted;
    private String description;
    private int dirty;
    /**
     * dtStart, dtEnd and lastDate are long, whereas originalInstanceTime is an int.
     */
    private long dtEnd;
    private long dtStart;
    private boolean del;
    /**
     * duration is a free String stored alongside dtEnd; the class does not derive one from the
     * other.
     */
    private String duration;
    /**
     * eventChangeKey and changekey are two distinct String fields with separate accessors.
     */
    private String eventChangeKey;
    private String eventColorIndex;
    /**
     * eventColor is a long and eventColorIndex a String; setting one does not change the other.
     */
    private long eventColor;
    /**
     * The end timezone is held apart from eventTimezone and may differ from it or be null.
     */
    private String eventEndTimezone;
    /**
     * eventId is distinct from id; both default to 0 and neither is assigned automatically.
     */
    private int eventId;
    private String eventLocation;
    private int eventStatus;
    private String eventTimezone;
    private String exdate;
    private String exrule;
    private int guestsCanInviteOthers;
    private int guestsCanModify;
    private int guestsCanSeeGuests;
    private int hasAlarm;
    private int hasAttendeeData;
    private int hasExtendedProperties;
    private int isOrganizer;
    private int lastSynced;
    private long lastDate;
    private String organizer;
    private int originalAllDay;
    private int originalId;
    private int originalInstanceTime;
    private String originalSyncId;
    private String rdate;
    /**
     * attendees and reminders each hold their data as a single String that this class neither
     * parses nor builds.
     */
    private String reminders;
    private String rrule;
    private boolean serverChecked;
    private int selfAttendeeStatus;
    /**
     * syncData1 through syncData10 are ten opaque String slots with identical getter and setter
     * pairs.
     */
    private String syncData1;
    private String syncData2;
    private String syncData3;
    private String syncData4;
    private String syncData5;
    private String syncData6;
    private String syncData7;
    private String syncData8;
    private String syncData9;
    private String syncData10;
    private String syncId;
    private String title;
    /**
     * status is separate from eventStatus and selfAttendeeStatus, and each has its own accessor.
     */
    private int status;
    /**
     * Printed by toString under the label uid2445.
     */
    private String uid;
    /**
     * uniqueKey doubles as the TransferItem name returned by getName, so changing it renames the
     * item.
     */
    private String uniqueKey;
    private int allDay;
    /**
     * Defaults to 0 until setId is called; nothing in this class assigns it from a data source.
     */
    private int id;

    public final int getId() {
        return id;
    }

    public final void setId(int i) {
        id = i;
    }

    public final int getEventId() {
        return eventId;
    }

    public final void setEventId(int i) {
        eventId = i;
    }

    public final String getSyncId() {
        return syncId;
    }

    /**
     * Stores the reference as given; null is accepted and later prints as null in toString.
     */
    public final void setSyncId(String str) {
        syncId = str;
    }

    public final int getDirty() {
        return dirty;
    }

    /**
     * Accepts any int; no check limits it to a particular set of values.
     */
    public final void setDirty(int i) {
        dirty = i;
    }

    public final int getLastSynced() {
        return lastSynced;
    }

    public final void setLastSynced(int i) {
        lastSynced = i;
    }

    public final int getCalendarId() {
        return calendarId;
    }

    /**
     * Stores only the int id; calendarUniqueKey must be set on its own.
     */
    public final void setCalendarId(int i) {
        calendarId = i;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String str) {
        title = str;
    }

    public final String getEventLocation() {
        return eventLocation;
    }

    public final void setEventLocation(String str) {
        eventLocation = str;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String str) {
        description = str;
    }

    public final long getEventColor() {
        return eventColor;
    }

    public final void setEventColor(long color) {
        eventColor = color;
    }

    public final String getEventColorIndex() {
        return eventColorIndex;
    }

    public final void setEventColorIndex(String str) {
        eventColorIndex = str;
    }

    public final int getEventStatus() {
        return eventStatus;
    }

    public final void setEventStatus(int i) {
        eventStatus = i;
    }

    public final int getSelfAttendeeStatus() {
        return selfAttendeeStatus;
    }

    public final void setSelfAttendeeStatus(int i) {
        selfAttendeeStatus = i;
    }

    public final long getDtStart() {
        return dtStart;
    }

    /**
     * No check keeps dtStart at or before dtEnd, so callers must set both consistently.
     */
    public final void setDtStart(long start) {
        dtStart = start;
    }

    public final long getDtEnd() {
        return dtEnd;
    }

    public final void setDtEnd(long end) {
        dtEnd = end;
    }

    public final String getEventTimezone() {
        return eventTimezone;
    }

    public final void setEventTimezone(String str) {
        eventTimezone = str;
    }

    public final String getDuration() {
        return duration;
    }

    /**
     * Stored without parsing, and dtEnd is not recomputed from it.
     */
    public final void setDuration(String str) {
        duration = str;
    }

    public final int getAllDay() {
        return allDay;
    }

    /**
     * Stores an int, not a boolean; originalAllDay is kept separately by setOriginalAllDay.
     */
    public final void setAllDay(int i) {
        allDay = i;
    }

    public final int getAccessLevel() {
        return accessLevel;
    }

    public final void setAccessLevel(int i) {
        accessLevel = i;
    }

    public final int getAvailability() {
        return availability;
    }

    public final void setAvailability(int i) {
        availability = i;
    }

    public final int getHasAlarm() {
        return hasAlarm;
    }

    /**
     * hasAlarm, hasExtendedProperties and hasAttendeeData are ints set independently of the
     * reminders, attendees and other fields they sit beside.
     */
    public final void setHasAlarm(int i) {
        hasAlarm = i;
    }

    public final int getHasExtendedProperties() {
        return hasExtendedProperties;
    }

    public final void setHasExtendedProperties(int i) {
        hasExtendedProperties = i;
    }

    public final String getRrule() {
        return rrule;
    }

    /**
     * rrule, rdate, exrule and exdate are stored as raw strings; nothing here validates or expands
     * them.
     */
    public final void setRrule(String str) {
        rrule = str;
    }

    public final String getRdate() {
        return rdate;
    }

    public final void setRdate(String str) {
        rdate = str;
    }

    public final String getExrule() {
        return exrule;
    }

    public final void setExrule(String str) {
        exrule = str;
    }

    public final String getExdate() {
        return exdate;
    }

    public final void setExdate(String str) {
        exdate = str;
    }

    public final int getOriginalId() {
        return originalId;
    }

    public final void setOriginalId(int i) {
        originalId = i;
    }

    public final String getOriginalSyncId() {
        return originalSyncId;
    }

    public final void setOriginalSyncId(String str) {
        originalSyncId = str;
    }

    public final int getOriginalInstanceTime() {
        return originalInstanceTime;
    }

    /**
     * Takes an int, unlike setDtStart and setDtEnd, which take long.
     */
    public final void setOriginalInstanceTime(int i) {
        originalInstanceTime = i;
    }

    public final int getOriginalAllDay() {
        return originalAllDay;
    }

    public final void setOriginalAllDay(int i) {
        originalAllDay = i;
    }

    public final long getLastDate() {
        return lastDate;
    }

    /**
     * lastDate is set on its own and is not derived from dtEnd, duration or the recurrence
     * strings.
     */
    public final void setLastDate(long date) {
        lastDate = date;
    }

    public final int getHasAttendeeData() {
        return hasAttendeeData;
    }

    public final void setHasAttendeeData(int i) {
        hasAttendeeData = i;
    }

    public final int getGuestsCanModify() {
        return guestsCanModify;
    }

    public final void setGuestsCanModify(int i) {
        guestsCanModify = i;
    }

    public final int getGuestsCanInviteOthers() {
        return guestsCanInviteOthers;
    }

    public final void setGuestsCanInviteOthers(int i) {
        guestsCanInviteOthers = i;
    }

    public final int getGuestsCanSeeGuests() {
        return guestsCanSeeGuests;
    }

    public final void setGuestsCanSeeGuests(int i) {
        guestsCanSeeGuests = i;
    }

    public final String getOrganizer() {
        return organizer;
    }

    public final void setOrganizer(String str) {
        organizer = str;
    }

    public final int getIsOrganizer() {
        return isOrganizer;
    }

    /**
     * Stored separately from the organizer String; nothing checks that they agree.
     */
    public final void setIsOrganizer(int i) {
        isOrganizer = i;
    }

    public final int getDeleted() {
        return deleted;
    }

    /**
     * Sets only the int deleted field; isDel still returns whatever setDel last stored.
     */
    public final void setDeleted(int i) {
        deleted = i;
    }

    public final String getEventEndTimezone() {
        return eventEndTimezone;
    }

    public final void setEventEndTimezone(String str) {
        eventEndTimezone = str;
    }

    public final String getCustomAppPackage() {
        return customAppPackage;
    }

    public final void setCustomAppPackage(String str) {
        customAppPackage = str;
    }

    public final String getCustomAppUri() {
        return customAppUri;
    }

    public final void setCustomAppUri(String str) {
        customAppUri = str;
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String str) {
        uid = str;
    }

    public final String getSyncData1() {
        return syncData1;
    }

    public final void setSyncData1(String str) {
        syncData1 = str;
    }

    public final String getSyncData2() {
        return syncData2;
    }

    public final void setSyncData2(String str) {
        syncData2 = str;
    }

    public final String getSyncData3() {
        return syncData3;
    }

    public final void setSyncData3(String str) {
        syncData3 = str;
    }

    public final String getSyncData4() {
        return syncData4;
    }

    public final void setSyncData4(String str) {
        syncData4 = str;
    }

    public final String getSyncData5() {
        return syncData5;
    }

    public final void setSyncData5(String str) {
        syncData5 = str;
    }

    public final String getSyncData6() {
        return syncData6;
    }

    public final void setSyncData6(String str) {
        syncData6 = str;
    }

    public final String getSyncData7() {
        return syncData7;
    }

    public final void setSyncData7(String str) {
        syncData7 = str;
    }

    public final String getSyncData8() {
        return syncData8;
    }

    public final void setSyncData8(String str) {
        syncData8 = str;
    }

    public final String getSyncData9() {
        return syncData9;
    }

    public final void setSyncData9(String str) {
        syncData9 = str;
    }

    public final String getSyncData10() {
        return syncData10;
    }

    public final void setSyncData10(String str) {
        syncData10 = str;
    }

    public final String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Also changes what getName returns, since getName reads this same field.
     */
    public final void setUniqueKey(String str) {
        uniqueKey = str;
    }

    public final String getCalendarUniqueKey() {
        return calendarUniqueKey;
    }

    public final void setCalendarUniqueKey(String str) {
        calendarUniqueKey = str;
    }

    public final String getAttendees() {
        return attendees;
    }

    public final void setAttendees(String str) {
        attendees = str;
    }

    public final String getReminders() {
        return reminders;
    }

    public final void setReminders(String str) {
        reminders = str;
    }

    public final String getChangekey() {
        return changekey;
    }

    /**
     * Updates changekey only; eventChangeKey is left as it was.
     */
    public final void setChangekey(String str) {
        changekey = str;
    }

    public final String getEventChangeKey() {
        return eventChangeKey;
    }

    public final void setEventChangeKey(String str) {
        eventChangeKey = str;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int i) {
        status = i;
    }

    public final boolean isClientChecked() {
        return clientChecked;
    }

    /**
     * Only stores the flag; this class takes no action when it changes.
     */
    public final void setClientChecked(boolean checked) {
        clientChecked = checked;
    }

    public final boolean isServerChecked() {
        return serverChecked;
    }

    public final void setServerChecked(boolean checked) {
        serverChecked = checked;
    }

    public final boolean isDel() {
        return del;
    }

    /**
     * Touches only del, not the int deleted field.
     */
    public final void setDel(boolean value) {
        del = value;
    }

    @Override
    public final String toString() {
        // Writes every field as name=value on one line wrapped in braces, with a trailing comma
        // before the closing brace; null strings appear as null, so a new object begins {id=0,
        // eventId=0, syncId=null.
        return "{id=" + id + ", eventId=" + eventId + ", syncId=" + syncId + ", dirty=" + dirty + ", lastSynced=" + lastSynced + ", calendarId=" + calendarId + ", title=" + title + ", eventLocation=" + eventLocation + ", description=" + description + ", eventColor=" + eventColor + ", eventColorIndex=" + eventColorIndex + ", eventStatus=" + eventStatus + ", selfAttendeeStatus=" + selfAttendeeStatus + ", dtStart=" + dtStart + ", dtEnd=" + dtEnd + ", eventTimezone=" + eventTimezone + ", duration=" + duration + ", allDay=" + allDay + ", accessLevel=" + accessLevel + ", availability=" + availability + ", hasAlarm=" + hasAlarm + ", hasExtendedProperties=" + hasExtendedProperties + ", rrule=" + rrule + ", rdate=" + rdate + ", exrule=" + exrule + ", exdate=" + exdate + ", originalId=" + originalId + ", originalSyncId=" + originalSyncId + ", originalInstanceTime=" + originalInstanceTime + ", originalAllDay=" + originalAllDay + ", lastDate=" + lastDate + ", hasAttendeeData=" + hasAttendeeData + ", guestsCanModify=" + guestsCanModify + ", guestsCanInviteOthers=" + guestsCanInviteOthers + ", guestsCanSeeGuests=" + guestsCanSeeGuests + ", organizer=" + organizer + ", isOrganizer=" + isOrganizer + ", deleted=" + deleted + ", eventEndTimezone=" + eventEndTimezone + ", customAppPackage=" + customAppPackage + ", customAppUri=" + customAppUri + ", uid2445=" + uid + ", syncData1=" + syncData1 + ", syncData2=" + syncData2 + ", syncData3=" + syncData3 + ", syncData4=" + syncData4 + ", syncData5=" + syncData5 + ", syncData6=" + syncData6 + ", syncData7=" + syncData7 + ", syncData8=" + syncData8 + ", syncData9=" + syncData9 + ", syncData10=" + syncData10 + ", uniqueKey=" + uniqueKey + ", calendarUniqueKey=" + calendarUniqueKey + ", attendees=" + attendees + ", reminders=" + reminders + ", changekey=" + changekey + ", eventChangeKey=" + eventChangeKey + ", status=" + status + ", clientChecked=" + clientChecked + ", serverChecked=" + serverChecked + ", del=" + del + ", }";
    }

    @Override
    public final String getName() {
        // Returns uniqueKey, which is null on a new object until setUniqueKey runs, so callers can
        // receive a null name.
        return uniqueKey;
    }

    @Override
    public final long getSize() {
        // Reports a constant 512 whatever the field contents, so size totals built from it equal
        // 512 times the event count; for example, 10 events sum to 5120.
        return 512;
    }
}
