/*
 * Stores version strings for each kind of backup data in one private SharedPreferences file named
 * "version_info", using two families of keys, "SP11_LATEST_*" and "SP11_LOCAL_*". Each getter
 * reads one key with a null default, so an unset or removed key yields null. Each setter writes
 * one key through an Editor and flushes it with apply or commit, depending on the API level. The
 * enum-based getLocalVersion and setLocalVersion use the same LOCAL keys as the named per-type
 * methods, so both routes read and write the same entries. saveAll writes arbitrary keys in one
 * edit, and clearAll removes a fixed list of keys in one edit.
 */
package com.drarivik.kbackup.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build.VERSION;

import java.util.Map;
import java.util.Map.Entry;

public final class CloudVersion {
    /**
     * Selects the key used by getLocalVersion and setLocalVersion. Only TYPE_CONTACT,
     * TYPE_CALL_LOG, TYPE_SMS, TYPE_MMS, TYPE_PICTURE, TYPE_GROUP and TYPE_VIDEO have a case
     * there, so the other seven constants read as null and write nothing.
     */
    public enum DataType {
        TYPE_CONTACT,
        TYPE_CALL_LOG,
        TYPE_SMS,
        TYPE_MMS,
        TYPE_PICTURE,
        TYPE_GROUP,
        TYPE_CALENDAR,
        TYPE_DICT,
        TYPE_CLOCK,
        TYPE_BOOKMARK,
        TYPE_APP,
        TYPE_AUDIO,
        TYPE_CALENDAREVENT,
        TYPE_VIDEO
    }

    /**
     * Used by the null check at the start of every method and by clearAll, which reopens the
     * preferences file through it.
     */
    private Context context = null;
    /**
     * Handle on the "version_info" file, opened once in the constructor and used by every getter
     * and setter except clearAll.
     */
    private SharedPreferences preferences = null;

    /**
     * Dereferences context at once, so a null argument throws NullPointerException here.
     */
    public CloudVersion(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE. The platform returns one cached instance per file name,
        // so every CloudVersion built on the same app sees the same values.
        this.preferences = this.context.getSharedPreferences("version_info", 0);
    }

    /**
     * Maps the type to its SP11_LOCAL_* key and reads it with a null default. Example:
     * TYPE_CALL_LOG reads "SP11_LOCAL_CALLOG", the same key getLocalCallLog reads, so both return
     * the same string. TYPE_DICT has no case, so str stays null and the method returns null even
     * after setLocalDictionary stored a value.
     */
    public final String getLocalVersion(DataType dataType) {
        String str = null;
        if (this.context != null) {
            // Switching on an enum means a null dataType throws NullPointerException here.
            // Constants without a case leave str at null.
            switch (dataType) {
                case TYPE_CONTACT:
                    str = this.preferences.getString("SP11_LOCAL_CONTACT", null);
                    break;
                case TYPE_CALL_LOG:
                    str = this.preferences.getString("SP11_LOCAL_CALLOG", null);
                    break;
                case TYPE_SMS:
                    str = this.preferences.getString("SP11_LOCAL_SMS", null);
                    break;
                case TYPE_MMS:
                    str = this.preferences.getString("SP11_LOCAL_MMS", null);
                    break;
                case TYPE_PICTURE:
                    str = this.preferences.getString("SP11_LOCAL_PICTURE", null);
                    break;
                case TYPE_GROUP:
                    str = this.preferences.getString("SP11_LOCAL_GROUP", null);
                    break;
                case TYPE_VIDEO:
                    str = this.preferences.getString("SP11_LOCAL_VIDEO", null);
                    break;
            }
        }
        return str;
    }

    /**
     * Writes str under the type's SP11_LOCAL_* key and returns str unchanged. For a type with no
     * case the editor stays empty, the flush still runs and stores nothing, and str is still
     * returned, so the result does not show whether anything was saved.
     */
    public final String setLocalVersion(String str, DataType dataType) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            // Uses the same seven cases as getLocalVersion, so any type readable through that
            // method can also be written here.
            switch (dataType) {
                case TYPE_CONTACT:
                    edit.putString("SP11_LOCAL_CONTACT", str);
                    break;
                case TYPE_CALL_LOG:
                    edit.putString("SP11_LOCAL_CALLOG", str);
                    break;
                case TYPE_SMS:
                    edit.putString("SP11_LOCAL_SMS", str);
                    break;
                case TYPE_MMS:
                    edit.putString("SP11_LOCAL_MMS", str);
                    break;
                case TYPE_PICTURE:
                    edit.putString("SP11_LOCAL_PICTURE", str);
                    break;
                case TYPE_GROUP:
                    edit.putString("SP11_LOCAL_GROUP", str);
                    break;
                case TYPE_VIDEO:
                    edit.putString("SP11_LOCAL_VIDEO", str);
                    break;
            }
            // apply exists from API level 9. It updates the in-memory map at once and writes to
            // disk in the background. commit writes synchronously on the calling thread, and its
            // boolean result is ignored here.
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
        return str;
    }

    /**
     * Like every getLatest* method, returns null when the key was never written or was removed by
     * clearAll.
     */
    public final String getLatestCallLog() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_CALLOG", null);
        }
        return str;
    }

    public final String getLatestDictionary() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_DICTIONARY", null);
        }
        return str;
    }

    public final String getLatestGroup() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_GROUP", null);
        }
        return str;
    }

    public final String getLatestMms() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_MMS", null);
        }
        return str;
    }

    public final String getLatestPicture() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_PICTURE", null);
        }
        return str;
    }

    public final String getLatestCalendarEvent() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_CALENDAR_EVENT", null);
        }
        return str;
    }

    public final String getLatestBookmark() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_BOOKMARK", null);
        }
        return str;
    }

    public final String getLatestClock() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_CLOCK", null);
        }
        return str;
    }

    public final String getLatestSms() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_SMS", null);
        }
        return str;
    }

    public final String getLatestContact() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_CONTACT", null);
        }
        return str;
    }

    /**
     * Each setLatest* method stores one SP11_LATEST_* key in its own edit, so updating several
     * types costs several separate writes. saveAll can batch them into one.
     */
    public final void setLatestCallLog(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_CALLOG", str);
            // Because apply updates memory before returning, a getLatestCallLog call made right
            // afterwards already sees the new value.
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestGroup(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_GROUP", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestPicture(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_PICTURE", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestCalendarEvent(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_CALENDAR_EVENT", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestDictionary(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_DICTIONARY", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestMms(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_MMS", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestBookmark(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_BOOKMARK", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestClock(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_CLOCK", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestSms(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_SMS", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLatestContact(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_CONTACT", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * Reads the same key that getLocalVersion(TYPE_CALL_LOG) reads and setLocalVersion writes, so
     * the two access paths are interchangeable for call logs.
     */
    public final String getLocalCallLog() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_CALLOG", null);
        }
        return str;
    }

    public final String getLocalGroup() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_GROUP", null);
        }
        return str;
    }

    public final String getLocalPicture() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_PICTURE", null);
        }
        return str;
    }

    public final String getLocalCalendarEvent() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_CALENDAR_EVENT", null);
        }
        return str;
    }

    public final String getLocalDictionary() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_DICTIONARY", null);
        }
        return str;
    }

    public final String getLocalMms() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_MMS", null);
        }
        return str;
    }

    public final String getLocalBookmark() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_BOOKMARK", null);
        }
        return str;
    }

    public final String getLocalClock() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_CLOCK", null);
        }
        return str;
    }

    public final String getLocalSms() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_SMS", null);
        }
        return str;
    }

    public final String getLocalContact() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_CONTACT", null);
        }
        return str;
    }

    /**
     * Writes "SP11_LOCAL_CALLOG" directly. A later setLocalVersion call with TYPE_CALL_LOG
     * replaces this entry, and the later call wins.
     */
    public final void setLocalCallLog(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_CALLOG", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLocalGroup(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_GROUP", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * A null argument removes the key explicitly, so getLocalPicture and
     * getLocalVersion(TYPE_PICTURE) return null afterwards.
     */
    public final void setLocalPicture(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            if (str == null) {
                edit.remove("SP11_LOCAL_PICTURE");
            } else {
                edit.putString("SP11_LOCAL_PICTURE", str);
            }
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * Uses the same null-removes rule as setLocalPicture. This value is reachable only through
     * this pair, because getLocalVersion has no case for TYPE_CALENDAREVENT.
     */
    public final void setLocalCalendarEvent(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            if (str == null) {
                edit.remove("SP11_LOCAL_CALENDAR_EVENT");
            } else {
                edit.putString("SP11_LOCAL_CALENDAR_EVENT", str);
            }
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * Dictionary, bookmark and clock values are reachable only through their named methods.
     * TYPE_DICT, TYPE_BOOKMARK and TYPE_CLOCK have no case in getLocalVersion, so those enum
     * lookups return null.
     */
    public final void setLocalDictionary(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_DICTIONARY", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLocalMms(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_MMS", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLocalBookmark(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_BOOKMARK", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLocalClock(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_CLOCK", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLocalSms(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_SMS", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    public final void setLocalContact(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LOCAL_CONTACT", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * Copies every entry of map into the same file in one edit, so all values become visible
     * together after a single flush. Keys are used exactly as given, so an entry keyed
     * "SP11_LATEST_SMS" replaces what setLatestSms stored. A null map throws NullPointerException
     * at entrySet.
     */
    public final void saveAll(Map<String, String> map) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            // Uses the raw Entry type, so the casts below rely on the Map<String, String>
            // parameter holding only strings.
            for (Entry entry : map.entrySet()) {
                edit.putString((String) entry.getKey(), (String) entry.getValue());
            }
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * Removes a fixed list of keys in one edit. Keys written through saveAll under other names
     * stay in the file.
     */
    public final void clearAll() {
        if (this.context != null) {
            // Opens the file again by the same name and mode instead of using the field. Both
            // resolve to the same store, so these removals are visible to every getter.
            Editor edit = this.context.getSharedPreferences("version_info",
                    0).edit();
            // No method in this class writes the count keys or the calendar, ringtone and
            // wallpaper keys directly. saveAll is the only route here that could store them.
            edit.remove("SP11_SMS_COUNT");
            edit.remove("SP11_CALLOG_COUNT");
            edit.remove("SP11_CONTACT_COUNT");
            edit.remove("SP11_LATEST_SMS");
            edit.remove("SP11_LATEST_CALLOG");
            edit.remove("SP11_LATEST_CONTACT");
            edit.remove("SP11_LATEST_GROUP");
            edit.remove("SP11_LATEST_MMS");
            edit.remove("SP11_LATEST_DICTIONARY");
            edit.remove("SP11_LATEST_PICTURE");
            edit.remove("SP11_LATEST_CALENDAR");
            edit.remove("SP11_LATEST_CALENDAR_EVENT");
            edit.remove("SP11_LATEST_BOOKMARK");
            edit.remove("SP11_LATEST_CLOCK");
            edit.remove("SP11_LATEST_RINGTONE");
            edit.remove("SP11_LATEST_WALLPAPER");
            edit.remove("SP11_LATEST_MUSIC");
            // These local keys mirror the latest keys above. They add "SP11_LOCAL_VIDEO", which is
            // written only through setLocalVersion with TYPE_VIDEO.
            edit.remove("SP11_LOCAL_SMS");
            edit.remove("SP11_LOCAL_CALLOG");
            edit.remove("SP11_LOCAL_CONTACT");
            edit.remove("SP11_LOCAL_GROUP");
            edit.remove("SP11_LOCAL_MMS");
            edit.remove("SP11_LOCAL_DICTIONARY");
            edit.remove("SP11_LOCAL_PICTURE");
            edit.remove("SP11_LOCAL_CALENDAR");
            edit.remove("SP11_LOCAL_CALENDAR_EVENT");
            edit.remove("SP11_LOCAL_BOOKMARK");
            edit.remove("SP11_LOCAL_CLOCK");
            edit.remove("SP11_LOCAL_RINGTONE");
            edit.remove("SP11_LOCAL_WALLPAPER");
            edit.remove("SP11_LOCAL_MUSIC");
            edit.remove("SP11_LOCAL_VIDEO");
            // All removals are flushed together, so memory goes from the full set to the cleared
            // set in one step.
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * getLocalVersion has no case for TYPE_AUDIO, so this pair is the only typed access to
     * "SP11_LOCAL_MUSIC".
     */
    public final String getLocalMusic() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LOCAL_MUSIC", null);
        }
        return str;
    }

    /**
     * A null argument removes the key, as in setLocalPicture, so getLocalMusic returns null
     * afterwards.
     */
    public final void setLocalMusic(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            if (str == null) {
                edit.remove("SP11_LOCAL_MUSIC");
            } else {
                edit.putString("SP11_LOCAL_MUSIC", str);
            }
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * Returns null after clearAll, which removes this key together with the local music key.
     */
    public final String getLatestMusic() {
        String str = null;
        if (this.context != null) {
            str = this.preferences.getString("SP11_LATEST_MUSIC", null);
        }
        return str;
    }

    /**
     * Stores the latest music value with the same single-key edit and apply-or-commit flush as the
     * other setLatest* methods.
     */
    public final void setLatestMusic(String str) {
        if (this.context != null) {
            Editor edit = this.preferences.edit();
            edit.putString("SP11_LATEST_MUSIC", str);
            if (VERSION.SDK_INT >= 9) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }
}
