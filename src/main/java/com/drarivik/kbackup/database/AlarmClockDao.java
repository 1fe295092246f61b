/*
 * Stores alarm backup records in the alarm_clock table and turns them into AlarmclockItem entries.
 * toContentValues copies BackupFileInfo getters into columns. parseRow reads the columns back
 * through setters, and both fromCursor and readRow delegate to it. getColumns declares the same
 * column set for the schema. loadAlarms pulls records through the inherited listByLocation, splits
 * the stored time into hour and minute strings, decodes the days-of-week number into repeat-day
 * codes, and returns the items keyed by record key.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.aidl.AlarmclockItem;
import com.drarivik.kbackup.backup.BackupFileInfo;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.database2.BackupSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闹钟备份的数据库表结构
 *
 */
public class AlarmClockDao extends BaseTable {
  
  /**
   * Column names shared by toContentValues, parseRow and getColumns. These fields are public and
   * not final, so a change made at runtime alters the names that all three methods use.
   */
  public String hourColumn = "hour";
  public String minutesColumn = "minutes";
  public String daysOfWeekColumn = "daysofweek";
  public String alarmTimeColumn = "alarmtime";
  public String enabledColumn = "enabled";
  public String vibrateColumn = "vibrate";
  public String alertColumn = "alert";
  public String typeColumn = "type";
  public String fileMd5Column = "filemd5";
  public String messageColumn = "message";
  public String pathColumn = "path";

  
  @Override
  public final long getTables () {
    return 512L;
  }

  @Override
  protected final ContentValues toContentValues (CloudItem item) {
    // The cast assumes every item passed here is a BackupFileInfo; any other CloudItem throws
    // ClassCastException.
    BackupFileInfo info = (BackupFileInfo) item;
    ContentValues values = new ContentValues();
    // The key value comes from getName3 and the hour from getName4, while parseRow stores these
    // two columns back through setName and setName2.
    values.put("key", info.getName3());
    values.put(hourColumn, info.getName4());
    values.put(minutesColumn, info.getPath());
    values.put(daysOfWeekColumn, info.getThumbnail());
    values.put(alarmTimeColumn, info.getHash());
    values.put(enabledColumn, info.getOwner());
    values.put(vibrateColumn, info.getAlbum());
    values.put(alertColumn, info.getArtist());
    values.put(typeColumn, info.getTag());
    values.put(messageColumn, info.getNote());
    values.put(fileMd5Column, info.getRemark());
    values.put(pathColumn, info.getSource());
    // The trailing bookkeeping columns hold the size and integer flags, matching the LONG and INT
    // types declared in getColumns.
    values.put("_size", info.getSize4());
    values.put("location", info.getState());
    values.put("backup_ignore", info.getProgress());
    values.put("backup_checked", info.getDone());
    values.put("restore_ignore", info.getTotal());
    values.put("restore_checked", info.getErrorCode());
    values.put("_delete", info.getFlags());
    return values;
  }

  @Override
  protected final CloudItem fromCursor (Cursor cursor) {
    return parseRow (cursor);
  }
  
  /**
   * Binds this table object to the alarm_clock table in the shared BackupSchema instance.
   */
  public AlarmClockDao(Context context) {
    super("alarm_clock", context, BackupSchema.getInstance());
  }
  
  /**
   * Builds one AlarmclockItem per stored record, keyed by getName3, so when records share a key
   * only the last one stays in the map. limit and backup are passed to listByLocation unchanged.
   */
  public final Map<String, AlarmclockItem> loadAlarms (int limit,
      boolean backup) {
    List<BackupFileInfo> files = listByLocation(limit, backup);
    Map<String, AlarmclockItem> map = new HashMap<String, AlarmclockItem>();
    for (BackupFileInfo item: files) {
      AlarmclockItem alarm = new AlarmclockItem();
      alarm.setTitle(item.getName3());
      alarm.setState(item.getState());
      alarm.setRingtone(item.getOwner());
      // number stays 0 when the days-of-week text is null or not a long, because parseLong throws
      // and the exception is ignored; the new-format branch turns 0 into the single code "0".
      long number = 0;
      String hour = item.getName4();
      String minute = null;
      // Only an empty, non-null hour column triggers the fallback to the combined alarm-time
      // string. For "0730" the last two characters give minute "30" and the rest gives hour "07".
      // Strings shorter than three characters are ignored, which leaves the hour empty.
      if (hour != null && hour.isEmpty ()) {
        String alarm_time = item.getHash();
        if (alarm_time != null && alarm_time.length() >= 3) {
          minute = alarm_time.substring(alarm_time.length() - 2,
              alarm_time.length());
          hour = alarm_time.substring(0, alarm_time.length() - 2);
        }
      }
      try {
        number = Long.parseLong(item.getThumbnail());
      } catch (Exception e) {
      }
      List<String> repeat = null;
      // An hour of at most two characters selects the bitmask reading. Bit values 1 to 64 map to
      // codes "1" to "7", so 5 gives ["1", "3"], and exactly 128 replaces everything with "128". A
      // null hour goes to the other branch.
      if (hour != null && hour.length() <= 2) { // new days of week
        repeat = new ArrayList<String> ();
        if (number == 0L) {
          repeat.add ("0");
        }
        if ((number & 1L) == 1L) {
          repeat.add ("1");
        }
        if ((number & 2L) == 2L) {
          repeat.add ("2");
        }
        if ((number & 4L) == 4L) {
          repeat.add ("3");
        }
        if ((number & 8L) == 8L) {
          repeat.add ("4");
        }
        if ((number & 0x10L) == 16L) {
          repeat.add ("5");
        }
        if ((number & 0x20L) == 32L) {
          repeat.add ("6");
        }
        if ((number & 0x40L) == 64L) {
          repeat.add ("7");
        }
        if (number == 128L) {
          repeat.clear ();
          repeat.add ("128");
        }
      } else { // old days of week
        // Null hours and hours longer than two characters use the threshold encoding. Each
        // threshold that is exceeded is subtracted and adds a code: 300 exceeds 255, which adds
        // "5" and leaves 45, and 45 exceeds 15, which adds "6". The sync mode set here is later
        // overwritten by setSyncMode.
        alarm.setSyncMode (0);
        repeat = new ArrayList<String> ();
        if (number > 268435455L) {
          number -= 268435455L;
          repeat.add ("7");
        }
        if (number > 16777215L) {
          number -= 16777215L;
          repeat.add ("1");
        }
        if (number > 1048575L) {
          number -= 1048575L;
          repeat.add ("2");
        }
        if (number > 65535L) {
          number -= 65535L;
          repeat.add ("3");
        }
        if (number > 4095L) {
          number -= 4095L;
          repeat.add ("4");
        }
        if (number > 255L) {
          number -= 255L;
          repeat.add ("5");
        }
        // The last threshold only adds "6"; nothing is subtracted because number is not read after
        // this point.
        if (number > 15L) {
          repeat.add ("6");
        }
      }
      // An hour string longer than two characters holds the hour and minute together, so "930"
      // becomes minute "30" and hour "09". This runs after the repeat decoding, which used the
      // undivided length to pick its branch.
      if (hour != null && hour.length() > 2) {
        minute = hour.substring(hour.length() - 2, hour.length());
        hour = hour.substring(0, hour.length() - 2);
        if (hour.length() == 1) {
          hour = "0" + hour;
        }
      } else {
        if (hour != null && hour.length() == 1) {
          hour = "0" + hour;
        }
        // The minutes column is consulted only when no minute was taken from the alarm-time
        // string. A single digit such as "5" is padded to "05".
        if (minute == null || (minute != null && minute.isEmpty())) {
          minute = item.getPath();
        }
        if (minute != null && minute.length() == 1) {
          minute = "0" + minute;
        }
      }
      // The padded hour goes into setAlarmTime and the minute into setLabel. Either one can still
      // be null when the hour column and its fallbacks are all missing.
      alarm.setAlarmTime(hour);
      alarm.setLabel(minute);
      alarm.setAlarmUri(item.getSource());
      alarm.setRepeatDays(repeat);
      alarm.setSyncStatus(item.getDone());
      alarm.setSyncMode(item.getErrorCode());
      map.put(item.getName3(), alarm);
    }
    return map;
  }

  /**
   * Reads each column by name into a new BackupFileInfo. An exception on any column stops the
   * filling there, prints the stack trace and still returns the partly filled item.
   */
  private BackupFileInfo parseRow (Cursor cursor) {
    BackupFileInfo item = new BackupFileInfo();
    try {
      item.setName(cursor.getString(cursor.getColumnIndex ("key")));
      item.setName2(cursor.getString(
          cursor.getColumnIndex (hourColumn)));
      item.setPath(cursor.getString(
          cursor.getColumnIndex (minutesColumn)));
      item.setThumbnail(cursor.getString(
          cursor.getColumnIndex (daysOfWeekColumn)));
      item.setHash(cursor.getString(
          cursor.getColumnIndex (alarmTimeColumn)));
      item.setOwner(cursor.getString(
          cursor.getColumnIndex (enabledColumn)));
      item.setAlbum(cursor.getString(
          cursor.getColumnIndex (vibrateColumn)));
      item.setArtist(cursor.getString(
          cursor.getColumnIndex (alertColumn)));
      item.setTag(cursor.getString(
          cursor.getColumnIndex (typeColumn)));
      item.setRemark(cursor.getString(
          cursor.getColumnIndex (fileMd5Column)));
      item.setNote(cursor.getString(
          cursor.getColumnIndex (messageColumn)));
      item.setSource(cursor.getString(
          cursor.getColumnIndex (pathColumn)));
      item.setSize(cursor.getLong(cursor.getColumnIndex ("_size")));
      item.setState(cursor.getInt(cursor.getColumnIndex ("location")));
      // backup_checked goes to setDone and restore_checked to setErrorCode, the same pairing that
      // toContentValues uses when writing these columns.
      item.setDone(cursor.getInt(cursor.getColumnIndex ("backup_checked")));
      item.setProgress(cursor.getInt(cursor.getColumnIndex ("backup_ignore")));
      item.setErrorCode(cursor.getInt(cursor.getColumnIndex ("restore_checked")));
      item.setTotal(cursor.getInt (cursor.getColumnIndex ("restore_ignore")));
      item.setFlags(cursor.getInt(cursor.getColumnIndex ("_delete")));
    } catch (Exception e) {
      e.printStackTrace ();
    }
    return item;
  }

  @Override
  protected final Object readRow(Cursor cursor, int index) {
    return parseRow (cursor);
  }

  @Override
  protected final Map<String, String> getColumns() {
    Map<String, String> columns = new HashMap<String, String>();
    // key is the primary key, so the table cannot hold two rows with the same alarm key.
    columns.put("key", "TEXT PRIMARY KEY");
    columns.put(hourColumn, "TEXT");
    columns.put(minutesColumn, "TEXT");
    columns.put(daysOfWeekColumn, "TEXT");
    columns.put(alarmTimeColumn, "TEXT");
    columns.put(enabledColumn, "TEXT");
    columns.put(vibrateColumn, "TEXT");
    columns.put(alertColumn, "TEXT");
    columns.put(typeColumn, "TEXT");
    columns.put(fileMd5Column, "TEXT");
    columns.put(messageColumn, "TEXT");
    columns.put(pathColumn, "TEXT");
    columns.put("_size", "LONG");
    columns.put("location", "INT");
    columns.put("backup_ignore", "INT");
    columns.put("backup_checked", "INT");
    columns.put("restore_ignore", "INT");
    columns.put("restore_checked", "INT");
    columns.put("_delete", "INT");
    return columns;
  }
  
  @Override
  public final boolean usesSqlSum () {
    return true;
  }
}
