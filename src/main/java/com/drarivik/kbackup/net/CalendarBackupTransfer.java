/*
 * Sends calendar events to a backup server, deletes them there by key, and streams them back for
 * restore, each as one form POST. Every request carries the account name and token from the shared
 * UserInfo, the device id, a fixed channel value, a millisecond timestamp and a checksum over
 * those values plus the payload. backupEvents and deleteEvents read the whole reply into a string
 * and parse it with org.json. restoreEvents walks the reply with a streaming JsonReader through
 * parseEvents and parseEvent, appending events as they are read. All three report the server's
 * numeric error field, or -1 when the request or parsing fails.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.model.CalendarEvent;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarBackupTransfer {
    private Context context;
    private HttpClient2 httpClient;
    /**
     * Read on every request for the account name and token, so a token change in UserInfo shows up
     * in the next call without rebuilding this object.
     */
    private UserInfo cloudAccount = null;

    /**
     * The three endpoints share HttpClient2.BASE_URL and are all sent through HttpClient2.postForm
     * as form posts.
     */
    private static final String backupUrl = HttpClient2.BASE_URL + "/event/backup";
    private static final String deleteUrl = HttpClient2.BASE_URL + "/event/delete";
    private static final String restoreUrl = HttpClient2.BASE_URL + "/event/restore";


    public CalendarBackupTransfer(Context context) {
        this.context = context;
        this.httpClient = new HttpClient2();
        cloudAccount = UserInfo.getInstance(this.context);
    }

    /**
     * Both resume and pause return 0 and change no state; CalendarCloudTransferEngine keeps its
     * own pause flag and calls these alongside it.
     */
    public static int resume() {
        return 0;
    }

    public static int pause() {
        return 0;
    }

    // 日志中隐藏token
    private static String paramsForLog(List<BasicNameValuePair> params) {
        // Masks a copy so the list that was actually sent stays unchanged; only the exact,
        // case-sensitive name "token" is hidden, e.g. user=a, token=xyz is logged as user=a,
        // token=***.
        List<BasicNameValuePair> masked = new ArrayList<BasicNameValuePair>();
        for (BasicNameValuePair pair : params) {
            if ("token".equals(pair.getName())) {
                masked.add(new BasicNameValuePair(pair.getName(), "***"));
            } else {
                masked.add(pair);
            }
        }
        return masked.toString();
    }

    /**
     * Returns the body decoded as UTF-8 only for status 200 with a non-empty body, otherwise "".
     * The callers pass that "" straight to new JSONObject, which throws JSONException, so any HTTP
     * failure ends up as error -1 in the caller.
     */
    private String postForm(String url, List<BasicNameValuePair> params) {
        String result = "";

        // Filled in by httpClient.postForm, which also returns the status code.
        HttpResponse2 response = new HttpResponse2();
        int statusCode = httpClient.postForm(url, params, response);
        if (statusCode == 200) {
            byte[] resp = response.getBody();
            if (resp != null && resp.length != 0) {
                result = DeviceUtils.bytesToString(resp, "UTF-8");
            }
        } else {
            KLog.error(KLogFeature.alone, url + " " + statusCode);
            KLog.error(KLogFeature.alone, "POST " + paramsForLog(params));
            KLog.error(KLogFeature.alone, "RETURN " + "");
        }

        return result;
    }

    /**
     * Builds one JSON object per event with fixed key names; these must stay in step with the
     * names parseEvent reads, or a restore will lose the renamed field. With org.json a null value
     * passed to put leaves that key out, and parseEvent skips null values too, so null fields
     * simply stay at their defaults after restore.
     */
    private static String buildEventsJson(List<CalendarEvent> events) {
        JSONArray jsonArray = new JSONArray();
        for (CalendarEvent event : events) {
            JSONObject obj = new JSONObject();
            // The try covers a single event: if a put throws, that event is left out of the array
            // and the loop goes on with the next, so its key never comes back in the server's
            // success list.
            try {
                obj.put("key", event.getUniqueKey());

                obj.put("_sync_id", event.getSyncId());

                obj.put("event_deleted", event.getDeleted());

                obj.put("calendar_key", event.getCalendarUniqueKey());

                obj.put("title", event.getTitle());

                obj.put("description", event.getDescription());

                obj.put("eventLocation", event.getEventLocation());

                obj.put("eventStatus", event.getEventStatus());

                obj.put("selfAttendeeStatus", event.getSelfAttendeeStatus());

                obj.put("dtstart", event.getDtStart());

                obj.put("dtend", event.getDtEnd());

                obj.put("duration", event.getDuration());

                obj.put("eventTimezone", event.getEventTimezone());

                obj.put("allDay", event.getAllDay());

                obj.put("hasAlarm", event.getHasAlarm());

                obj.put("hasExtendedProperties", event.getHasExtendedProperties());

                obj.put("rrule", event.getRrule());

                obj.put("rdate", event.getRdate());

                obj.put("exrule", event.getExrule());

                obj.put("exdate", event.getExdate());

                obj.put("originalInstanceTime", event.getOriginalInstanceTime());

                obj.put("originalAllDay", event.getOriginalAllDay());

                obj.put("lastDate", event.getLastDate());

                obj.put("hasAttendeeData", event.getHasAttendeeData());

                obj.put("guestsCanModify", event.getGuestsCanModify());

                obj.put("guestsCanInviteOthers", event.getGuestsCanInviteOthers());

                obj.put("guestsCanSeeGuests", event.getGuestsCanSeeGuests());

                obj.put("organizer", event.getOrganizer());

                obj.put("dirty", event.getDirty());

                obj.put("eventColor", event.getEventColor());

                obj.put("eventColor_index", event.getEventColorIndex());

                obj.put("eventEndTimezone", event.getEventEndTimezone());

                obj.put("accessLevel", event.getAccessLevel());

                obj.put("availability", event.getAvailability());

                obj.put("sync_data1", event.getSyncData1());

                obj.put("sync_data2", event.getSyncData2());

                obj.put("sync_data3", event.getSyncData3());

                obj.put("sync_data4", event.getSyncData4());

                obj.put("sync_data5", event.getSyncData5());

                obj.put("sync_data6", event.getSyncData6());

                obj.put("sync_data7", event.getSyncData7());

                obj.put("sync_data8", event.getSyncData8());

                obj.put("sync_data9", event.getSyncData9());

                obj.put("sync_data10", event.getSyncData10());

                obj.put("lastSynced", event.getLastSynced());

                obj.put("original_id", event.getOriginalId());

                obj.put("original_sync_id", event.getOriginalSyncId());

                obj.put("changekey", event.getChangekey());

                // Attendees and reminders are sent as whatever values the event's getters return,
                // and parseEvent reads both back with nextString.
                obj.put("attendees", event.getAttendees());

                obj.put("reminders", event.getReminders());

                // The key name is uid2445 while the getter is getUid; parseEvent maps it back
                // through setUid.
                obj.put("uid2445", event.getUid());

                obj.put("customAppPackage", event.getCustomAppPackage());

                obj.put("customAppUri", event.getCustomAppUri());

                obj.put("isOrganizer", event.getIsOrganizer());

                jsonArray.put(obj);
            } catch (JSONException e) {
                KLog.error(KLogFeature.scan, "CalendarBackupTransfer.getCalendarEventsStr:" + e.getMessage());
            }
        }

        String eventsStr = jsonArray.toString();
        return eventsStr;
    }

    /**
     * Returns the server's error field, or -1 when the post fails, the reply is not JSON or has no
     * error field. On error 0 the keys the server confirmed are appended to backupKeys and the
     * server time replaces the contents of time.
     */
    public int backupEvents(List<CalendarEvent> events, StringBuffer time, List<String> backupKeys) {
        int error = -1;

        String eventsJson = buildEventsJson(events);

        String user = this.cloudAccount.getAccountName();
        String token = this.cloudAccount.getToken();
        String uuid = DeviceUtils.getDeviceId(this.context);
        String tstamp = Long.toString(System.currentTimeMillis());
        // The checksum input is the plain concatenation payload + user + token + uuid + a constant
        // + tstamp in that order; tstamp is both hashed and sent, so the same timestamp string
        // must be used for both.
        long vc = DeviceUtils.checksum((eventsJson + user + token + uuid + "VC_SECRET_PLACEHOLDER" + tstamp).getBytes());

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("list", eventsJson));
        params.add(new BasicNameValuePair("user", user));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("uuid", uuid));
        // Every request in this class sends cnl as "1".
        params.add(new BasicNameValuePair("cnl", "1"));
        params.add(new BasicNameValuePair("tstamp", tstamp));
        params.add(new BasicNameValuePair("vc", Long.toString(vc)));

        String result = postForm(backupUrl, params);
        // 如果返回的success字段不空，表示云端已经存储
        try {
            // An empty result from postForm makes this constructor throw, which the catch below
            // logs, and -1 is returned.
            JSONObject rootRet = new JSONObject(result);

            if (!rootRet.isNull("error")) {
                error = rootRet.getInt("error");
                if (error == 0) {
                    // A buffer created here is local, so a caller that passed null gets no server
                    // time back; only a caller-supplied buffer is updated.
                    if (time == null) {
                        time = new StringBuffer();
                    }

                    if (!rootRet.isNull("time")) {
                        // setLength(0) before append replaces the old value, e.g. a buffer holding
                        // an earlier time ends up holding exactly the new server time.
                        time.setLength(0);
                        time.append(rootRet.getString("time"));
                    }

                    JSONArray successObj;
                    // A missing or null success list counts as empty, so error can be 0 while
                    // backupKeys gains nothing.
                    if (!rootRet.isNull("success")) {
                        successObj = rootRet.getJSONArray("success");
                    } else {
                        successObj = new JSONArray();
                    }

                    for (int i = 0, length = successObj.length(); i < length; i++) {
                        // Keys are appended; entries already in backupKeys are kept, so callers
                        // should pass an empty list to get only this call's results.
                        backupKeys.add(successObj.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            KLog.error(KLogFeature.backup, "CalendarBackupTransfer.backupCalendarEvent:" + e.getMessage());
        }

        return error;
    }

    /**
     * Sends the unique keys as a JSON array string, e.g. k1 and k2 go out as ["k1","k2"], and
     * returns error as backupEvents does, filling success with the keys the server reports
     * deleted.
     */
    public int deleteEvents(List<String> events, StringBuffer time, List<String> success) {
        int error = -1;

        try {

            JSONArray idsArray = new JSONArray();
            for (String uniquekey : events) {
                idsArray.put(uniquekey);
            }
            String eventIds = idsArray.toString();

            String user = this.cloudAccount.getAccountName();
            String token = this.cloudAccount.getToken();
            String uuid = DeviceUtils.getDeviceId(this.context);
            String tstamp = Long.toString(System.currentTimeMillis());
            // Same checksum order as backupEvents, with the key array in place of the event list.
            long vc = DeviceUtils.checksum((eventIds + user + token + uuid + "VC_SECRET_PLACEHOLDER" + tstamp).getBytes());

            List<BasicNameValuePair> formFields = new ArrayList<BasicNameValuePair>();
            formFields.add(new BasicNameValuePair("list", eventIds));
            formFields.add(new BasicNameValuePair("user", user));
            formFields.add(new BasicNameValuePair("token", token));
            formFields.add(new BasicNameValuePair("uuid", uuid));
            formFields.add(new BasicNameValuePair("cnl", "1"));
            formFields.add(new BasicNameValuePair("tstamp", tstamp));
            formFields.add(new BasicNameValuePair("vc", Long.toString(vc)));

            String result = postForm(deleteUrl, formFields);

            JSONObject rootRet = new JSONObject(result);
            // With no error field in the reply, error stays -1 and the check below returns it.
            if (!rootRet.isNull("error")) {
                error = rootRet.getInt("error");
            }

            // Any non-zero error, including -1, returns before time or success are touched, so on
            // failure both keep what the caller passed in.
            if(error != 0)
                return error;

            if (time == null) {
                time = new StringBuffer();
            }

            if (!rootRet.isNull("time")) {
                time.setLength(0);
                time.append(rootRet.getString("time"));
            }

            JSONArray successObj;
            if (!rootRet.isNull("success")) {
                successObj = rootRet.getJSONArray("success");
            } else {
                successObj = new JSONArray();
            }

            for (int i = 0, length = successObj.length(); i < length; i++) {
                success.add(successObj.getString(i));
            }
        } catch (Exception e) {
            KLog.error(KLogFeature.delete, "CalendarBackupTransfer.deleteCalendarEvents:" + e.getMessage());
        }

        return error;
    }

    // 从解析器中解析event
    private static CalendarEvent parseEvent(JsonReader reader) throws Exception {
        // 开始解析一个event
        reader.beginObject();
        // Fields absent from the object are never set, so they keep the CalendarEvent defaults.
        CalendarEvent event = new CalendarEvent();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is consumed here before any typed read, so no setter is called with it
            // and the typed reads below never meet a null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            try {
                // Names are matched exactly and are all distinct, so the order of the branches
                // does not change the result.
                if ("original_sync_id".equals(name)) { // 原始event的sync_id
                    event.setOriginalSyncId(reader.nextString());
                }
                else if ("eventLocation".equals(name)) {
                    event.setEventLocation(reader.nextString());
                }
                else if ("reminders".equals(name)) {
                    event.setReminders(reader.nextString());
                }
                else if ("eventColor".equals(name)) {
                    event.setEventColor(reader.nextLong());
                }
                else if ("eventColor_index".equals(name)) {
                    event.setEventColorIndex(reader.nextString());
                }
                else if ("rrule".equals(name)) {
                    event.setRrule(reader.nextString());
                }
                else if ("duration".equals(name)) {
                    event.setDuration(reader.nextString());
                }
                else if ("dtend".equals(name)) {
                    event.setDtEnd(reader.nextLong());
                }
                else if ("organizer".equals(name)) {
                    event.setOrganizer(reader.nextString());
                }
                else if ("accessLevel".equals(name)) {
                    event.setAccessLevel(reader.nextInt());
                }
                else if ("attendees".equals(name)) {
                    event.setAttendees(reader.nextString());
                }
                else if ("title".equals(name)) {
                    event.setTitle(reader.nextString());
                }
                else if ("original_id".equals(name)) { // 原始event的id
                    event.setOriginalId(reader.nextInt());
                }
                else if ("availability".equals(name)) {
                    event.setAvailability(reader.nextInt());
                }
                else if ("event_deleted".equals(name)) {
                    // event_deleted is stored as a number through setDeleted, while the separate
                    // deleted key below goes through setDel.
                    event.setDeleted(reader.nextInt());
                }
                else if ("lastSynced".equals(name)) {
                    event.setLastSynced(reader.nextInt());
                }
                else if ("exdate".equals(name)) {
                    event.setExdate(reader.nextString());
                }
                else if ("originalAllDay".equals(name)) { // 原始日程对应的全天
                    event.setOriginalAllDay(reader.nextInt());
                }
                else if ("exrule".equals(name)) {
                    event.setExrule(reader.nextString());
                }
                else if ("dirty".equals(name)) { // 说明原来的版本已经被修改
                    event.setDirty(reader.nextInt());
                }
                else if ("description".equals(name)) {
                    event.setDescription(reader.nextString());
                }
                else if ("_sync_id".equals(name)) {
                    event.setSyncId(reader.nextString());
                }
                else if ("deleted".equals(name)) { // 删除
                    // Only the number 1 gives true; 0, 2 or any other value gives false.
                    event.setDel(reader.nextInt() == 1 ? true : false);
                }
                else if ("guestsCanModify".equals(name)) {
                    event.setGuestsCanModify(reader.nextInt());
                }
                else if ("rdate".equals(name)) {
                    event.setRdate(reader.nextString());
                }
                else if ("changekey".equals(name)) {
                    event.setChangekey(reader.nextString());
                }
                else if ("lastDate".equals(name)) {
                    event.setLastDate(reader.nextLong());
                }
                else if ("key".equals(name)) {
                    event.setUniqueKey(reader.nextString());
                }
                else if ("dtstart".equals(name)) {
                    event.setDtStart(reader.nextLong());
                }
                else if ("hasAttendeeData".equals(name)) {
                    event.setHasAttendeeData(reader.nextInt());
                }
                else if ("eventEndTimezone".equals(name)) {
                    event.setEventEndTimezone(reader.nextString());
                }
                else if ("allDay".equals(name)) {
                    event.setAllDay(reader.nextInt());
                }
                else if ("sync_data8".equals(name)) {
                    event.setSyncData8(reader.nextString());
                }
                else if ("sync_data9".equals(name)) {
                    event.setSyncData9(reader.nextString());
                }
                else if ("sync_data6".equals(name)) {
                    event.setSyncData6(reader.nextString());
                }
                else if ("sync_data7".equals(name)) {
                    event.setSyncData7(reader.nextString());
                }
                else if ("sync_data4".equals(name)) {
                    event.setSyncData4(reader.nextString());
                }
                else if ("sync_data5".equals(name)) {
                    event.setSyncData5(reader.nextString());
                }
                else if ("sync_data2".equals(name)) {
                    event.setSyncData2(reader.nextString());
                }
                else if ("sync_data1".equals(name)) {
                    event.setSyncData1(reader.nextString());
                }
                else if ("guestsCanInviteOthers".equals(name)) {
                    event.setGuestsCanInviteOthers(reader.nextInt());
                }
                else if ("sync_data3".equals(name)) {
                    event.setSyncData3(reader.nextString());
                }
                else if ("eventTimezone".equals(name)) {
                    event.setEventTimezone(reader.nextString());
                }
                else if ("eventStatus".equals(name)) {
                    event.setEventStatus(reader.nextInt());
                }
                else if ("guestsCanSeeGuests".equals(name)) {
                    event.setGuestsCanSeeGuests(reader.nextInt());
                }
                else if ("selfAttendeeStatus".equals(name)) {
                    event.setSelfAttendeeStatus(reader.nextInt());
                }
                else if ("sync_data10".equals(name)) {
                    event.setSyncData10(reader.nextString());
                }
                else if ("originalInstanceTime".equals(name)) { // 原始日程对应的时间
                    event.setOriginalInstanceTime(reader.nextInt());
                }
                else if ("hasExtendedProperties".equals(name)) {
                    event.setHasExtendedProperties(reader.nextInt());
                }
                else if ("hasAlarm".equals(name)) {
                    event.setHasAlarm(reader.nextInt());
                }
                else if ("calendar_key".equals(name)) {
                    event.setCalendarUniqueKey(reader.nextString());
                }
                else if ("customAppPackage".equals(name)) {
                    event.setCustomAppPackage(reader.nextString());
                }
                else if ("customAppUri".equals(name)) {
                    event.setCustomAppUri(reader.nextString());
                }
                else if ("uid2445".equals(name)) {
                    event.setUid(reader.nextString());
                }
                else if ("isOrganizer".equals(name)) {
                    event.setIsOrganizer(reader.nextInt());
                }
                else {
                    // Unknown names are skipped, so extra fields in a reply do not stop the parse.
                    reader.skipValue();
                }
            } catch (Exception ex) {
                // The error is logged and the loop moves on, so one unreadable field costs only
                // that field, not the event.
                KLog.error(KLogFeature.scan, "CalendarBackupTransfer.parseEvent:" + ex.getMessage());
                reader.skipValue(); // the failed value is still unread
            }
        }
        reader.endObject(); // 结束解析一个Event

        // Every event produced by a restore gets status 2 before it is returned.
        event.setStatus(2);
        return event;
    }

    // 从解析器中解析events
    private static void parseEvents(JsonReader reader, List<CalendarEvent> events) throws Exception {
        reader.beginArray(); // 开始解析多个event
        while (reader.hasNext()) {
            // Null entries in the array are skipped and add nothing to events.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            try {
                CalendarEvent event = parseEvent(reader);
                events.add(event);
            } catch (Exception ex) {
                KLog.error(KLogFeature.scan, "CalendarBackupTransfer.parseEvents:" + ex.getMessage());
                // Rethrowing means one event that fails as a whole aborts the rest of the array;
                // events added before it remain in the list.
                throw ex;
            }
        }
        reader.endArray(); // 结束解析多个event
    }

    /**
     * Sends the caller's time as ct, then streams the reply: error sets the return value, time
     * replaces the buffer, data appends parsed events to events. Returns -1 on a non-200 status,
     * any parse failure, or a reply without an error field, even if events were already added.
     */
    public int restoreEvents(StringBuffer time, List<CalendarEvent> events) {
        int error = -1;
        if (time == null) {
            time = new StringBuffer();
        }

        HttpResponse2 rsp = null;
        InputStream is = null;
        InputStreamReader isr = null;
        JsonReader reader = null;
        try {
            String user = this.cloudAccount.getAccountName();
            String token = this.cloudAccount.getToken();
            String uuid = DeviceUtils.getDeviceId(this.context);
            String tstamp = Long.toString(System.currentTimeMillis());

            StringBuilder tmp = new StringBuilder();
            // time was replaced above when null, so this check and the one for ct always pass and
            // ct is always sent.
            if (time != null) {
                tmp.append(time);
            }

            tmp.append(user).append(token).append(uuid).append("VC_SECRET_PLACEHOLDER").append(tstamp);
            long vc = DeviceUtils.checksum(tmp.toString().getBytes());

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (time != null) {
                params.add(new BasicNameValuePair("ct", time.toString()));
            }
            params.add(new BasicNameValuePair("user", user));
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("cnl", "1"));
            params.add(new BasicNameValuePair("tstamp", tstamp));
            params.add(new BasicNameValuePair("vc", Long.toString(vc)));

            // This response object is used through getStream instead of getBody, so the body is
            // parsed as it is read rather than held as one byte array.
            rsp = new HttpResponse2(1);

            String url = restoreUrl;
            int statusCode = this.httpClient.postForm(url, params, rsp);
            if (statusCode != 200) {
                KLog.error(KLogFeature.alone, url + " " + statusCode);
                KLog.error(KLogFeature.alone, "POST " + paramsForLog(params));

                // Clearing rsp makes the next check return -1 and keeps the finally block from
                // closing a response that is not used.
                rsp = null;
            }

            if (rsp == null) {
                return error;
            }

            is = rsp.getStream();

            // 从流中读取Json数据
            isr = new InputStreamReader(is, "UTF-8");
            reader = new JsonReader(isr);

            // Top-level keys may arrive in any order; error, time and data are handled wherever
            // they appear and any other key is skipped.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                if ("error".equals(name)) {
                    error = reader.nextInt();
                    continue;
                }

                else if ("time".equals(name)) {
                    String nextTime = reader.nextString();
                    time.setLength(0);
                    time.append(nextTime);
                    continue;
                }

                else if ("data".equals(name)) {
                    // Events go straight into the caller's list, so a failure later in the stream
                    // leaves the already parsed events there while -1 is returned.
                    parseEvents(reader, events);
                    continue;
                }
                reader.skipValue();
            }

            reader.endObject();
        } catch (Exception ex) {
            KLog.error(KLogFeature.scan, "CalendarBackupTransfer.restoreCalendarEvent:" + ex.getMessage());
            // Forces -1 even when an error field of 0 was read before the failure.
            error = -1;
        } finally {
            // Each close is guarded by a null check because an early return or exception can leave
            // any of these unset; an IOException on close is only logged.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex) {
                    KLog.error(KLogFeature.scan, "CalendarBackupTransfer.restoreCalendarEvent:" + ex.getMessage());

                }
            }

            if (rsp != null) {
                rsp.close();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    KLog.error(KLogFeature.scan, "CalendarBackupTransfer.restoreCalendarEvent:" + ex.getMessage());

                }
            }
        }

        // The time buffer and events list have already been updated in place by this point.
        return error;
    }
}
