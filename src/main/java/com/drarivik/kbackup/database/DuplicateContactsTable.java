/*
 * Persists TypedItem contact beans in one table, flattening each bean's phone, address, email,
 * event and IM lists into single text columns and parsing them back when rows are read.
 * toContentValues and readBean must agree on those text layouts, and getColumns must list every
 * column either of them uses. The table is registered with the shared BackupSchema, with
 * ContactsMergeTableUpgrade as its upgrade step. The count overrides count distinct _group values
 * rather than rows, while the list and key queries return whole beans sorted by name, descending.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.PairRecord;
import com.drarivik.kbackup.backup.TenFieldRecord;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.backup.TypedItem;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.db.upgrade.ContactsMergeTableUpgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateContactsTable extends BaseTable {

    private static final String TABLE_NAME            = "duplicate_contacts_before_merge";

    /**
     * Besides naming the table and schema, this registers ContactsMergeTableUpgrade with BaseTable
     * for this table.
     */
    public DuplicateContactsTable(Context context) {
        super(TABLE_NAME, context, BackupSchema.getInstance());
        addUpgradeStep(ContactsMergeTableUpgrade.class);
    }
    
    @Override
    protected final ContentValues toContentValues(CloudItem obj) {
        // Any CloudItem other than a TypedItem makes this cast throw ClassCastException.
        TypedItem bean = (TypedItem)obj;
        // Phones are joined with ",", the other lists with "\$"
        String p = "";
        // Empty phones are skipped, but whether a separator follows is decided by index, so a
        // skipped last entry leaves a trailing comma: phones [A, B, empty] give "A,B,". readBean's
        // split drops that trailing empty piece. Each phone is written through its string form,
        // which must use the "&" field layout that readBean parses.
        for (int i = 0; i < bean.getPhones().size(); i++) {
            TripleRecord phone = (TripleRecord)bean.getPhones().get(i);
            if (!phone.isEmpty()) {
                p += phone;
                if (i != bean.getPhones().size() - 1)
                    p += ",";
            }
        }

        String a = "";
        // Addresses, emails, events and IMs use the same skip-and-separate loop, so an empty last
        // entry leaves a trailing separator. Their string forms need at least 10, 3, 2 and 4
        // fields respectively, or readBean leaves the parsed entry blank.
        for (int i = 0; i < bean.getAddresses().size(); i++) {
            TenFieldRecord address = (TenFieldRecord)bean.getAddresses().get(i);
            if (!address.isEmpty()) {
                a += address;
                if (i != bean.getAddresses().size() - 1)
                    a += "\\$";
            }
        }

        String e = "";
        for (int i = 0; i < bean.getEmails().size(); i++) {
            TenFieldRecord email = (TenFieldRecord)bean.getEmails().get(i);
            if (!email.isEmpty()) {
                e += email;
                if (i != bean.getEmails().size() - 1)
                    e += "\\$";
            }
        }

        String v = "";
        for (int i = 0; i < bean.getEvents().size(); i++) {
            PairRecord event = (PairRecord)bean.getEvents().get(i);
            if (!event.isEmpty()) {
                v += event;
                if (i != bean.getEvents().size() - 1)
                    v += "\\$";
            }
        }

        String im = "";
        for (int i = 0; i < bean.getIms().size(); i++) {
            TenFieldRecord imEntry = (TenFieldRecord)bean.getIms().get(i);
            if (!imEntry.isEmpty()) {
                im += imEntry;
                if (i != bean.getIms().size() - 1)
                    im += "\\$";
            }
        }

        // "_group" is filled from getContactHash; the count queries below count distinct values of
        // this column, so rows sharing a contact hash count once.
        ContentValues values = new ContentValues();
        values.put("key", bean.getName3());
        values.put("name", bean.getDisplayName());
        values.put("familyname", bean.getFamilyName());
        values.put("givenname", bean.getGivenName());
        values.put("middlename", bean.getPhoneticMiddle());
        values.put("prefix", bean.getPhoneticGiven());
        values.put("suffix", bean.getPhoneticFamily());
        values.put("phone", p);
        values.put("groups", bean.getGroups());
        values.put("web", bean.getWebsite());
        values.put("addr", a);
        values.put("imlist", im);
        values.put("email", e);
        values.put("nickname", bean.getNickname());
        values.put("photoid", bean.getPhotoUrl());
        values.put("organ", bean.getOrganization());
        values.put("title", bean.getTitle());
        values.put("note", bean.getNote());
        values.put("event", v);
        values.put("starred", bean.getStarred());
        values.put("accountname", bean.getAccountName());
        values.put("accounttype", bean.getAccountType());
        values.put("aggmode", bean.getAggregationMode());
        values.put("sourceid", bean.getSourceId());
        values.put("sync1", bean.getSync1());
        values.put("sync2", bean.getSync2());
        values.put("sync3", bean.getSync3());
        values.put("sync4", bean.getSync4());
        values.put("special_key", bean.getLookupKey());
        values.put("_size", bean.getSize());
        values.put("photo_path", bean.getPhotoPath());
        values.put("location", bean.getState());
        values.put("_group", bean.getContactHash());
        values.put("backup_ignore", bean.getProgress());
        values.put("backup_checked", bean.getDone());
        values.put("restore_ignore", bean.getTotal());
        values.put("restore_checked", bean.getErrorCode());
        values.put("_delete", bean.getFlags());
        values.put("raw_id", bean.getRawId());
        values.put("duplicate_type", bean.getType());
        values.put("new_contacts_key", bean.getKey2());
        return values;
    }

    @Override
    protected final CloudItem fromCursor(Cursor cursor) {
        return readBean(cursor);
    }

    @Override
    protected final Object readRow(Cursor cursor, int col) {
        return readBean(cursor);
    }

    /**
     * Fills a new TypedItem from the current row. Any exception is swallowed without logging and
     * the partly filled bean is returned. Because every plain column is read before the lists are
     * parsed, a failure while parsing a list still leaves the plain fields set.
     */
    private static TypedItem readBean(Cursor cursor) {
        TypedItem bean = new TypedItem();
        try {
            bean.setName(cursor.getString(cursor.getColumnIndex("key")));
            bean.setDisplayName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setFamilyName(cursor.getString(cursor.getColumnIndex("familyname")));
            bean.setPhoneticMiddle(cursor.getString(cursor.getColumnIndex("middlename")));
            bean.setGivenName(cursor.getString(cursor.getColumnIndex("givenname")));
            bean.setPhoneticGiven(cursor.getString(cursor.getColumnIndex("prefix")));
            bean.setPhoneticFamily(cursor.getString(cursor.getColumnIndex("suffix")));
            bean.setGroups(cursor.getString(cursor.getColumnIndex("groups")));
            bean.setWebsite(cursor.getString(cursor.getColumnIndex("web")));
            bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            bean.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoid")));
            bean.setOrganization(cursor.getString(cursor.getColumnIndex("organ")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            bean.setNote(cursor.getString(cursor.getColumnIndex("note")));
            bean.setStarred(cursor.getString(cursor.getColumnIndex("starred")));
            bean.setAccountName(cursor.getString(cursor.getColumnIndex("accountname")));
            bean.setAccountType(cursor.getString(cursor.getColumnIndex("accounttype")));
            bean.setAggregationMode(cursor.getString(cursor.getColumnIndex("aggmode")));
            bean.setSourceId(cursor.getString(cursor.getColumnIndex("sourceid")));
            bean.setSync1(cursor.getString(cursor.getColumnIndex("sync1")));
            bean.setSync2(cursor.getString(cursor.getColumnIndex("sync2")));
            bean.setSync3(cursor.getString(cursor.getColumnIndex("sync3")));
            bean.setSync4(cursor.getString(cursor.getColumnIndex("sync4")));

            String listEvents = cursor.getString(cursor.getColumnIndex("event"));
            String listAddress = cursor.getString(cursor.getColumnIndex("addr"));
            String listPhone = cursor.getString(cursor.getColumnIndex("phone"));
            String listIm = cursor.getString(cursor.getColumnIndex("imlist"));
            String listEmail = cursor.getString(cursor.getColumnIndex("email"));
            String[] parts;
            bean.setLookupKey(cursor.getString(cursor.getColumnIndex("special_key")));
            bean.setPhotoPath(cursor.getString(cursor.getColumnIndex("photo_path")));
            bean.setState(cursor.getInt(cursor.getColumnIndex("location")));
            bean.setContactHash(cursor.getString(cursor.getColumnIndex("_group")));
            bean.setDone(cursor.getInt(cursor.getColumnIndex("backup_checked")));
            bean.setProgress(cursor.getInt(cursor.getColumnIndex("backup_ignore")));
            bean.setErrorCode(cursor.getInt(cursor.getColumnIndex("restore_checked")));
            bean.setTotal(cursor.getInt(cursor.getColumnIndex("restore_ignore")));
            bean.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
            // raw_id is read with getInt and then widened to long, so only values within int range
            // come back unchanged.
            bean.setRawId((long) cursor.getInt(cursor.getColumnIndex("raw_id")));
            bean.setType(cursor.getInt(cursor.getColumnIndex("duplicate_type")));
            bean.setKey2(cursor.getString(cursor.getColumnIndex("new_contacts_key")));

            // Phone entries are comma-separated, their fields joined by "&"
            if (listPhone != null && !listPhone.isEmpty()) {
                // Every space is removed from the whole phone list before splitting, including
                // spaces inside a field. The limit of 3 leaves any further "&" in the last field:
                // "123&2&a&b" gives name "123", path "2" and hash "a&b". A part with fewer fields
                // fills only its leading setters.
                parts = listPhone.replace(" ", "").split(",");
                for (String part : parts) {
                    TripleRecord phone = new TripleRecord();
                    String[] bs = part.split("&", 3);
                    if (bs.length > 0) {
                        phone.setName(bs[0]);
                        if (bs.length > 1)
                            phone.setPath(bs[1]);
                        if (bs.length > 2)
                            phone.setHash(bs[2]);
                    }
                    if (!phone.isEmpty())
                        bean.addPhone(phone);
                }
            }

            // Other lists use "\$" between entries and "\#" between fields
            if (listAddress != null && !listAddress.isEmpty()) {
                // The regex matches a literal backslash followed by "$", which is the separator
                // toContentValues writes; a bare "$" in the text does not split it.
                parts = listAddress.split("\\\\\\$");
                for (String part : parts) {
                    TenFieldRecord address = new TenFieldRecord();
                    // With limit 10, the tenth field keeps any extra separators. A part with fewer
                    // than 10 fields sets nothing and is added only if isEmpty reports false for
                    // the blank record.
                    String[] bs = part.split("\\\\#", 10);
                    if (bs.length > 9) {
                        address.setName(bs[0]);
                        address.setPath(bs[1]);
                        address.setHash(bs[2]);
                        address.setSize(bs[3]);
                        address.setTime(bs[4]);
                        address.setType(bs[5]);
                        address.setFlag(bs[6]);
                        address.setExtra(bs[7]);
                        address.setIcon(bs[8]);
                        address.setState(bs[9]);
                    }
                    if (!address.isEmpty())
                        bean.addAddress(address);
                }
            }

            if (listEmail != null && !listEmail.isEmpty()) {
                parts = listEmail.split("\\\\\\$");
                for (String part : parts) {
                    TenFieldRecord email = new TenFieldRecord();
                    // Only the first three fields are used; any further separators stay inside the
                    // third, and a part with fewer than three fields sets nothing.
                    String[] bs = part.split("\\\\#", 3);
                    if (bs.length > 2) {
                        email.setName(bs[0]);
                        email.setPath(bs[1]);
                        email.setHash(bs[2]);
                    }
                    if (!email.isEmpty())
                        bean.addEmail(email);
                }
            }

            if (listEvents != null && !listEvents.isEmpty()) {
                parts = listEvents.split("\\\\\\$");
                for (String part : parts) {
                    PairRecord event = new PairRecord();
                    // An event needs both fields; a part without a backslash-hash separator leaves
                    // the record blank.
                    String[] bs = part.split("\\\\#", 2);
                    if (bs.length > 1) {
                        event.setName(bs[0]);
                        event.setPath(bs[1]);
                    }
                    if (!event.isEmpty())
                        bean.addEvent(event);
                }
            }

            if (listIm != null && !listIm.isEmpty()) {
                parts = listIm.split("\\\\\\$");
                for (String part : parts) {
                    TenFieldRecord im = new TenFieldRecord();
                    // An IM entry needs four fields, and any extra separators stay inside the
                    // fourth.
                    String[] bs = part.split("\\\\#", 4);
                    if (bs.length > 3) {
                        im.setName(bs[0]);
                        im.setPath(bs[1]);
                        im.setHash(bs[2]);
                        im.setSize(bs[3]);
                    }
                    if (!im.isEmpty())
                        bean.addIm(im);
                }
            }
        } catch (Exception e) { }
        return bean;
    }

    @Override
    protected final Map<String, String> getColumns() {
        Map<String, String> result = new HashMap<String, String>();

        // Only "key" is unique; "_group" may repeat across rows, which is why the counts below
        // count distinct groups.
        result.put("key", "TEXT PRIMARY KEY");
        result.put("name", "TEXT");
        result.put("familyname", "TEXT");
        result.put("givenname", "TEXT");
        result.put("middlename", "TEXT");
        result.put("prefix", "TEXT");
        result.put("suffix", "TEXT");
        result.put("phone", "TEXT");
        result.put("groups", "TEXT");
        result.put("web", "TEXT");
        result.put("addr", "TEXT");
        result.put("imlist", "TEXT");
        result.put("email", "TEXT");
        result.put("nickname", "TEXT");
        result.put("photoex", "BLOB");

        result.put("photoid", "TEXT");
        result.put("organ", "TEXT");
        result.put("title", "TEXT");
        result.put("note", "TEXT");
        result.put("event", "TEXT");
        result.put("starred", "TEXT");
        result.put("accountname", "TEXT");
        result.put("accounttype", "TEXT");
        result.put("aggmode", "TEXT");
        result.put("sourceid", "TEXT");
        result.put("sync1", "TEXT");
        result.put("sync2", "TEXT");
        result.put("sync3", "TEXT");
        result.put("sync4", "TEXT");
        result.put("special_key", "TEXT");
        result.put("_size", "INT");
        result.put("photo_path", "TEXT");
        result.put("location", "INT");
        result.put("_group", "TEXT");
        result.put("backup_ignore", "INT");
        result.put("backup_checked", "INT");
        result.put("restore_ignore", "INT");
        result.put("restore_checked", "INT");
        result.put("_delete", "INT");
        result.put("raw_id", "INT");
        result.put("duplicate_type", "INT");
        result.put("new_contacts_key", "TEXT");
        return result;
    }

    @Override
    public final boolean usesSqlSum() {
        return true;
    }

    @Override
    public final long getTables() {
        return 1024;
    }

    @Override
    public final int countByLocation(int localStatus) {
        // This counts distinct _group values, not rows: three rows with location 2, two of which
        // share one _group, give 2. localStatus is an int joined straight into the SQL, so it
        // needs no quoting.
        String sql = "select distinct _group from "+TABLE_NAME+
                " where location = "+localStatus;
        return countRows(sql);
    }

    /**
     * Kind 1 counts groups that have a backup-checked row, and kind 2 groups that have a
     * restore-checked row. Any other kind returns 0 without running a query.
     */
    @Override
    public final int countCheckedKind(int checkedKind) {
        String sql;
        int result = 0;
        if (checkedKind == 1)
        {
            sql = "select distinct _group from "+TABLE_NAME+ 
                    " where backup_checked = 1";
            result = countRows(sql);
        }
        if (checkedKind == 2)
        {
            sql = "select distinct _group from "+TABLE_NAME+ 
                    " where restore_checked = 1"; 
            result = countRows(sql);
        }
        return result;
    }

    /**
     * Kind 3 selects rows flagged _delete, 2 restore-checked rows and 1 backup-checked rows.
     * Unlike the counts above, these return every matching row, not one per group. Any other kind
     * passes an empty selection string.
     */
    @Override
    public final List<TypedItem> listByChecked(int kind) {
        String selection = "";
        if (kind == 3)
            selection += "_delete = 1 ";
        else
        {
            if (kind == 2)
                selection += "restore_checked = 1 ";
            else if (kind == 1)
                selection += "backup_checked = 1 ";
        }
        return queryList(null, selection, null, "name DESC");
    }

    /**
     * Null or empty keys return a new empty list without touching the database. Otherwise
     * inStrings builds a selection matching the keys against the primary-key column.
     */
    @Override
    public final List<TypedItem> queryByKeys(String[] keys) {
        if (keys == null || keys.length == 0)
            return new ArrayList<TypedItem>();
        String selection = inStrings("key", keys);
        return queryList(null, selection, null, "name DESC");
    }

}
