/*
 * Stores contact records in the duplicate_contacts_result table and converts them to and from
 * rows. toContentValues packs each record's phones, addresses, emails, events and IMs into single
 * text columns using separators. readContact splits those columns back into sub-records, so the
 * two methods must keep the same separators and field order. The count helpers count distinct
 * _group values, so several rows sharing one _group count once. readRow and fromCursor both
 * delegate to readContact.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.PairRecord;
import com.drarivik.kbackup.backup.TenFieldRecord;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.db.upgrade.ContactsMergeTableRetryUpgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateContactsTable2 extends BaseTable {

    /**
     * Used by the constructor and by every raw count query below, so renaming it here renames it
     * in both places.
     */
    private static final String TABLE_NAME = "duplicate_contacts_result";

    /**
     * Builds one ContactRecord from the row the cursor is already on; the caller must position the
     * cursor. Scalar columns are copied first and the five packed list columns are split
     * afterwards. Any exception, such as from a column the cursor lacks, is swallowed and stops
     * reading at that point, so the record keeps only the fields set before the failure.
     */
    private static ContactRecord readContact(Cursor cursor) {
        ContactRecord contactRecord = new ContactRecord();
        try {
            contactRecord.setKey(cursor.getString(cursor.getColumnIndex("key")));
            contactRecord.setDisplayName(cursor.getString(cursor.getColumnIndex("name")));
            contactRecord.setFamilyName(cursor.getString(cursor.getColumnIndex("familyname")));
            contactRecord.setPhoneticMiddle(cursor.getString(cursor.getColumnIndex("middlename")));
            contactRecord.setGivenName(cursor.getString(cursor.getColumnIndex("givenname")));
            contactRecord.setPhoneticGiven(cursor.getString(cursor.getColumnIndex("prefix")));
            contactRecord.setPhoneticFamily(cursor.getString(cursor.getColumnIndex("suffix")));
            contactRecord.setGroups(cursor.getString(cursor.getColumnIndex("groups")));
            contactRecord.setWebsite(cursor.getString(cursor.getColumnIndex("web")));
            contactRecord.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            contactRecord.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoid")));
            contactRecord.setOrganization(cursor.getString(cursor.getColumnIndex("organ")));
            contactRecord.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            contactRecord.setNote(cursor.getString(cursor.getColumnIndex("note")));
            contactRecord.setStarred(cursor.getString(cursor.getColumnIndex("starred")));
            contactRecord.setAccountName(cursor.getString(cursor.getColumnIndex("accountname")));
            contactRecord.setAccountType(cursor.getString(cursor.getColumnIndex("accounttype")));
            contactRecord.setAggregationMode(cursor.getString(cursor.getColumnIndex("aggmode")));
            contactRecord.setSourceId(cursor.getString(cursor.getColumnIndex("sourceid")));
            contactRecord.setSync1(cursor.getString(cursor.getColumnIndex("sync1")));
            contactRecord.setSync2(cursor.getString(cursor.getColumnIndex("sync2")));
            contactRecord.setSync3(cursor.getString(cursor.getColumnIndex("sync3")));
            contactRecord.setSync4(cursor.getString(cursor.getColumnIndex("sync4")));
            // The packed list columns are only fetched here and parsed after every scalar field is
            // set, so a failure while parsing cannot lose a scalar field.
            String event = cursor.getString(cursor.getColumnIndex("event"));
            String addr = cursor.getString(cursor.getColumnIndex("addr"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String imlist = cursor.getString(cursor.getColumnIndex("imlist"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            contactRecord.setLookupKey(cursor.getString(cursor.getColumnIndex("special_key")));
            contactRecord.setPhotoPath(cursor.getString(cursor.getColumnIndex("photo_path")));
            // The flag columns map onto differently named setters: backup_checked to setDone,
            // backup_ignore to setProgress, restore_checked to setErrorCode, restore_ignore to
            // setTotal. toContentValues uses the matching getters, so these values survive a write
            // and read.
            contactRecord.setState(cursor.getInt(cursor.getColumnIndex("location")));
            contactRecord.setContactHash(cursor.getString(cursor.getColumnIndex("_group")));
            contactRecord.setDone(cursor.getInt(cursor.getColumnIndex("backup_checked")));
            contactRecord.setProgress(cursor.getInt(cursor.getColumnIndex("backup_ignore")));
            contactRecord.setErrorCode(cursor.getInt(cursor.getColumnIndex("restore_checked")));
            contactRecord.setTotal(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
            contactRecord.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
            contactRecord.setRawId((long) cursor.getInt(cursor.getColumnIndex("raw_id")));

            if (phone != null && !phone.isEmpty()) {
                // Spaces are removed from the whole value, not only from the numbers, before
                // entries are split on commas; for example "12 3&m&h,45&n" becomes the entries
                // "123&m&h" and "45&n".
                String[] phoneArray = phone.replace(" ", "").split(",");
                if (phoneArray != null && phoneArray.length > 0) {
                    for (String s : phoneArray) {
                        TripleRecord pi = new TripleRecord();
                        // Each entry splits on "&" into at most three parts: name, path and hash.
                        // "123&m&h" sets all three, while "45&n" leaves the hash unset. Because of
                        // the limit, a further "&" stays inside the hash.
                        String[] split = s.split("&", 3);
                        int numberLen = split.length;
                        if (numberLen > 0) {
                            pi.setName(split[0]);
                            if (numberLen > 1) {
                                pi.setPath(split[1]);
                            }
                            if (numberLen > 2) {
                                pi.setHash(split[2]);
                            }
                        }
                        // An entry is kept only when isEmpty reports false.
                        if (!pi.isEmpty())
                            contactRecord.addPhone(pi);
                    }
                }
            }
            if (addr != null && !addr.isEmpty()) {
                // The regex matches a literal backslash followed by "$", the two-character
                // separator that toContentValues writes between list entries.
                String[] addressArray = addr.split("\\\\\\$");
                if (addressArray != null && addressArray.length > 0) {
                    for (String s : addressArray) {
                        TenFieldRecord ai = new TenFieldRecord();
                        // Fields are separated by a backslash followed by "#". An address is
                        // filled only when it has all ten parts; with fewer, no field is set.
                        // Because of the limit of ten, any further separators stay inside the last
                        // field.
                        String[] split = s.split("\\\\#", 10);
                        int length = split.length;
                        if (length > 9) {
                            ai.setName(split[0]);
                            ai.setPath(split[1]);
                            ai.setHash(split[2]);
                            ai.setSize(split[3]);
                            ai.setTime(split[4]);
                            ai.setType(split[5]);
                            ai.setFlag(split[6]);
                            ai.setExtra(split[7]);
                            ai.setIcon(split[8]);
                            ai.setState(split[9]);
                        }
                        if (!ai.isEmpty())
                            contactRecord.addAddress(ai);
                    }
                }
            }
            if (email != null && !email.isEmpty()) {
                String[] emailArray = email.split("\\\\\\$");
                if (emailArray != null && emailArray.length > 0) {
                    for (String s : emailArray) {
                        TenFieldRecord ei = new TenFieldRecord();
                        // Only three parts are used. With the limit, "a\#b\#c\#d" gives name "a",
                        // path "b" and hash "c\#d".
                        String[] split = s.split("\\\\#", 3);
                        int emailLen = split.length;
                        if (emailLen > 2) {
                            ei.setName(split[0]);
                            ei.setPath(split[1]);
                            ei.setHash(split[2]);
                        }
                        if (!ei.isEmpty())
                            contactRecord.addEmail(ei);
                    }
                }
            }
            if (event != null && !event.isEmpty()) {
                String[] eventArray = event.split("\\\\\\$");
                if (eventArray != null && eventArray.length > 0) {
                    for (String s : eventArray) {
                        PairRecord ei = new PairRecord();
                        // An event needs two parts, name then path; an entry without the separator
                        // sets nothing and is kept only if isEmpty reports false.
                        String[] split = s.split("\\\\#", 2);
                        int eventLen = split.length;
                        if (eventLen > 1) {
                            ei.setName(split[0]);
                            ei.setPath(split[1]);
                        }
                        if (!ei.isEmpty())
                            contactRecord.addEvent(ei);
                    }
                }
            }

            if (imlist != null && !imlist.isEmpty()) {
                String[] imArray = imlist.split("\\\\\\$");
                if (imArray != null && imArray.length > 0) {
                    for (String s : imArray) {
                        TenFieldRecord ii = new TenFieldRecord();
                        // IM entries fill the first four fields and need all four parts; any extra
                        // separators stay inside the fourth field.
                        String[] split = s.split("\\\\#", 4);
                        int imLen = split.length;
                        if (imLen > 3) {
                            ii.setName(split[0]);
                            ii.setPath(split[1]);
                            ii.setHash(split[2]);
                            ii.setSize(split[3]);
                        }
                        if (!ii.isEmpty())
                            contactRecord.addIm(ii);
                    }
                }
            }
        } catch (Exception e) {
            // we keep going.
        }
        // The record is created before the try, so this never returns null, even after a swallowed
        // exception.
        return contactRecord;
    }

    /**
     * Flattens a ContactRecord into column values. The item must be a ContactRecord, or the cast
     * throws ClassCastException. Each list is joined from its items' toString output, and
     * readContact must be able to split that output with its own separators.
     */
    @Override
    protected final ContentValues toContentValues(CloudItem item) {
        ContactRecord object = (ContactRecord) item;
        ContentValues contentValues = new ContentValues();
        String phone = "";
        // Empty items are skipped, but the comma test looks at the index, not at the last kept
        // item. If the final item is empty, the value ends with a comma, and readContact's split
        // drops that trailing empty entry.
        for (int i = 0; i < object.getPhones().size(); ++i) {
            TripleRecord phoneItem = (TripleRecord) object.getPhones().get(i);
            if (!phoneItem.isEmpty()) {
                phone += phoneItem.toString();
                if (i != object.getPhones().size() - 1) {
                    phone += ",";
                }
            }
        }
        String addr = "";
        for (int i = 0; i < object.getAddresses().size(); ++i) {
            TenFieldRecord addrItem = (TenFieldRecord) object.getAddresses().get(i);
            if (!addrItem.isEmpty()) {
                addr += addrItem.toString();
                if (i != object.getAddresses().size() - 1) {
                    // The Java literal is a backslash followed by "$", which matches the regex
                    // readContact splits on.
                    addr += "\\$";
                }
            }
        }
        String email = "";
        for (int i = 0; i < object.getEmails().size(); ++i) {
            TenFieldRecord emailItem = (TenFieldRecord) object.getEmails().get(i);
            if (!emailItem.isEmpty()) {
                email += emailItem.toString();
                if (i != object.getEmails().size() - 1) {
                    email += "\\$";
                }
            }
        }
        String event = "";
        for (int i = 0; i < object.getEvents().size(); ++i) {
            PairRecord eventItem = (PairRecord) object.getEvents().get(i);
            if (!eventItem.isEmpty()) {
                event += eventItem.toString();
                if (i != object.getEvents().size() - 1) {
                    event += "\\$";
                }
            }
        }
        String imlist = "";
        for (int i = 0; i < object.getIms().size(); ++i) {
            TenFieldRecord im = (TenFieldRecord) object.getIms().get(i);
            if (!im.isEmpty()) {
                imlist += im.toString();
                if (i != object.getIms().size() - 1) {
                    imlist += "\\$";
                }
            }
        }

        contentValues.put("key", object.getKey());
        contentValues.put("name", object.getDisplayName());
        contentValues.put("familyname", object.getFamilyName());
        contentValues.put("givenname", object.getGivenName());
        contentValues.put("middlename", object.getPhoneticMiddle());
        contentValues.put("prefix", object.getPhoneticGiven());
        contentValues.put("suffix", object.getPhoneticFamily());
        contentValues.put("phone", phone);
        contentValues.put("groups", object.getGroups());
        contentValues.put("web", object.getWebsite());
        contentValues.put("addr", addr);
        contentValues.put("imlist", imlist);
        contentValues.put("email", email);
        contentValues.put("nickname", object.getNickname());
        contentValues.put("photoid", object.getPhotoUrl());
        contentValues.put("organ", object.getOrganization());
        contentValues.put("title", object.getTitle());
        contentValues.put("note", object.getNote());
        contentValues.put("event", event);
        contentValues.put("starred", object.getStarred());
        contentValues.put("accountname", object.getAccountName());
        contentValues.put("accounttype", object.getAccountType());
        contentValues.put("aggmode", object.getAggregationMode());
        contentValues.put("sourceid", object.getSourceId());
        contentValues.put("sync1", object.getSync1());
        contentValues.put("sync2", object.getSync2());
        contentValues.put("sync3", object.getSync3());
        contentValues.put("sync4", object.getSync4());

        contentValues.put("special_key", object.getLookupKey());
        // readContact does not read _size back, so this value is not restored from a row.
        contentValues.put("_size", object.getSize());
        contentValues.put("photo_path", object.getPhotoPath());
        contentValues.put("location", object.getState());
        contentValues.put("_group", object.getContactHash());
        contentValues.put("backup_ignore", object.getProgress());
        contentValues.put("backup_checked", object.getDone());
        contentValues.put("restore_ignore", object.getTotal());
        contentValues.put("restore_checked", object.getErrorCode());
        contentValues.put("_delete", object.getFlags());
        // readContact reads raw_id back with getInt and widens it to long.
        contentValues.put("raw_id", object.getRawId());

        return contentValues;
    }

    /**
     * Binds the table to the shared BackupSchema instance and registers
     * ContactsMergeTableRetryUpgrade as an upgrade step.
     */
    public DuplicateContactsTable2(Context context) {
        super(TABLE_NAME, context, BackupSchema.getInstance());
        addUpgradeStep(ContactsMergeTableRetryUpgrade.class);
    }

    /**
     * Maps each column name to its SQL type. A HashMap keeps no order, so nothing may depend on
     * column position. key is the primary key, so each contact key occupies at most one row;
     * photoex is the only BLOB column.
     */
    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> columns = new HashMap<String, String>();
        columns.put("key", "TEXT PRIMARY KEY");
        columns.put("name", "TEXT");
        columns.put("familyname", "TEXT");
        columns.put("givenname", "TEXT");
        columns.put("middlename", "TEXT");
        columns.put("prefix", "TEXT");
        columns.put("suffix", "TEXT");
        columns.put("phone", "TEXT");
        columns.put("groups", "TEXT");
        columns.put("web", "TEXT");
        columns.put("addr", "TEXT");
        columns.put("imlist", "TEXT");
        columns.put("email", "TEXT");
        columns.put("nickname", "TEXT");
        columns.put("photoex", "BLOB");
        columns.put("photoid", "TEXT");
        columns.put("organ", "TEXT");
        columns.put("title", "TEXT");
        columns.put("note", "TEXT");
        columns.put("event", "TEXT");
        columns.put("starred", "TEXT");
        columns.put("accountname", "TEXT");
        columns.put("accounttype", "TEXT");
        columns.put("aggmode", "TEXT");
        columns.put("sourceid", "TEXT");
        columns.put("sync1", "TEXT");
        columns.put("sync2", "TEXT");
        columns.put("sync3", "TEXT");
        columns.put("sync4", "TEXT");
        columns.put("special_key", "TEXT");
        columns.put("_size", "INT");
        columns.put("photo_path", "TEXT");
        columns.put("location", "INT");
        columns.put("_group", "TEXT");
        columns.put("backup_ignore", "INT");
        columns.put("backup_checked", "INT");
        columns.put("restore_ignore", "INT");
        columns.put("restore_checked", "INT");
        columns.put("_delete", "INT");
        columns.put("raw_id", "INT");

        return columns;
    }

    /**
     * Ignores columnIndex and reads the whole current row, the same as fromCursor.
     */
    @Override
    protected final Object readRow(Cursor cursor, int columnIndex) {
        return readContact(cursor);
    }

    @Override
    protected final CloudItem fromCursor(Cursor cursor) {
        return readContact(cursor);
    }

    @Override
    public final boolean usesSqlSum() {
        return true;
    }

    @Override
    public final long getTables() {
        return 1024L;
    }

    /**
     * Counts distinct _group values among rows with the given location, so three rows in location
     * 2 that share one _group count as 1. The int is concatenated directly into the SQL.
     */
    @Override
    public final int countByLocation(int location) {
        return countRows("select distinct _group from " + TABLE_NAME + " where location = " + location);
    }

    /**
     * Kind 1 counts groups with backup_checked = 1 and kind 2 counts groups with restore_checked =
     * 1. Any other kind returns 0 without a query. The two conditions cannot both hold, so ret
     * holds at most one count.
     */
    @Override
    public final int countCheckedKind(int kind) {
        int ret = 0;
        if (kind == 1) {
            ret += countRows("select distinct _group from " + TABLE_NAME + " where backup_checked = 1");
        }
        if (kind == 2) {
            ret += countRows("select distinct _group from " + TABLE_NAME + " where restore_checked = 1");
        }
        return ret;
    }

    /**
     * A value of 3 selects rows with _delete = 1, 2 selects restore_checked = 1, and 1 selects
     * backup_checked = 1. Any other value passes an empty selection to queryList. Results are
     * ordered by name, descending.
     */
    @Override
    public final List<ContactRecord> listByChecked(int checked) {
        String checkedQuery = "";
        if (checked == 3) {
            checkedQuery = "_delete = 1 ";
        } else {
            if (checked == 2) {
                checkedQuery = "restore_checked = 1 ";
            } else if (checked == 1) {
                checkedQuery = "backup_checked = 1 ";
            }
        }
        return queryList(null, checkedQuery, null, "name DESC");
    }

    /**
     * A null or empty array returns a new empty list without touching the database. Otherwise,
     * rows whose key is one of keys are returned by name, descending.
     */
    @Override
    public final List<ContactRecord> queryByKeys(String[] keys) {
        if (keys == null || keys.length == 0) {
            return new ArrayList<ContactRecord>();
        }
        return queryList(null, inStrings("key", keys), null, "name DESC");
    }

}
