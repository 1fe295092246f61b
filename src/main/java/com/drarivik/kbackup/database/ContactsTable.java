/*
 * Stores backed-up contacts in a contacts table and turns them into records for listing, counting
 * and merging. toContentValues flattens each ContactRecord, joining its phone, address, e-mail,
 * event and IM lists into single text columns, and readContact splits those columns back with the
 * same separators, so both sides must change together. getContactItems and getEmailItems load rows
 * by location, group rows that share a buildDedupKey value into one UI item and key each item by
 * the first row's key. The count methods select distinct _group values, while updateLocations
 * merges location bit flags of known contacts inside one transaction.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.kbackup.aidl.ContactsEmailItem;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.backup.CloudItem;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.PairRecord;
import com.drarivik.kbackup.backup.TenFieldRecord;
import com.drarivik.kbackup.backup.TripleRecord;
import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.db.upgrade.RawIdColumnUpgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsTable extends BaseTable {

    // Phones are joined with ",", the other lists with "\$".
    @Override
    protected final ContentValues toContentValues(final CloudItem item) {
        // The cast means callers must pass a ContactRecord; any other CloudItem throws
        // ClassCastException.
        final ContactRecord contactItem = (ContactRecord) item;

        // Empty phone entries are skipped, but the separator test uses the list index, so phones A
        // and an empty one give "A,"; readContact's split drops that trailing empty piece.
        String phone = "";
        for (int i = 0; i < contactItem.getPhones().size(); ++i) {
            TripleRecord mc = contactItem.getPhones().get(i);
            if (!mc.isEmpty()) {
                phone += mc;
                if (i != contactItem.getPhones().size() - 1)
                    phone += ",";
            }

        }

        // The separator here is the two characters backslash and dollar; readContact splits on
        // exactly that pair, and reads each address back as ten parts separated by backslash and
        // hash.
        String addr = "";
        for (int i = 0; i < contactItem.getAddresses().size(); ++i) {
            TenFieldRecord ri = contactItem.getAddresses().get(i);
            if (!ri.isEmpty()) {
                addr += ri;
                if (i != contactItem.getAddresses().size() - 1)
                    addr += "\\$";
            }
        }

        String email = "";
        for (int i = 0; i < contactItem.getEmails().size(); ++i) {
            TenFieldRecord mc = contactItem.getEmails().get(i);
            if (!mc.isEmpty()) {
                // Only name, path and hash are written, joined by backslash and hash, matching the
                // three pieces readContact expects for an e-mail.
                email += mc.getName() + "\\#" + mc.getPath() + "\\#" + mc.getHash();
                if (i != contactItem.getEmails().size() - 1)
                    email += "\\$";
            }
        }

        String event = "";
        for (int i = 0; i < contactItem.getEvents().size(); ++i) {
            PairRecord te = contactItem.getEvents().get(i);
            if (!te.isEmpty()) {
                // Written with the record's own toString; readContact expects two parts separated
                // by backslash and hash for an event.
                event += te;
                if (i != contactItem.getEvents().size() - 1)
                    event += "\\$";
            }
        }

        String im = "";
        for (int i = 0; i < contactItem.getIms().size(); ++i) {
            TenFieldRecord imi = contactItem.getIms().get(i);
            if (!imi.isEmpty()) {
                // IM entries carry a fourth field, size, so readContact splits them into four
                // parts.
                im += imi.getName() + "\\#" + imi.getPath() + "\\#" + imi.getHash() + "\\#" + imi.getSize();
                if (i != contactItem.getIms().size() - 1)
                    im += "\\$";
            }
        }

        ContentValues ret = new ContentValues();
        // Several columns hold fields whose getter names differ from the column, such as
        // middlename from getPhoneticMiddle, _size from getRawId and location from getState;
        // readContact uses the same pairing in reverse, so a column must be renamed on both sides.
        ret.put("key", contactItem.getKey());
        ret.put("name", contactItem.getDisplayName());
        ret.put("familyname", contactItem.getFamilyName());
        ret.put("givenname", contactItem.getGivenName());
        ret.put("middlename", contactItem.getPhoneticMiddle());
        ret.put("prefix", contactItem.getPhoneticGiven());
        ret.put("suffix", contactItem.getPhoneticFamily());
        ret.put("phone", phone);
        ret.put("groups", contactItem.getGroups());
        ret.put("web", contactItem.getWebsite());
        ret.put("addr", addr);
        ret.put("imlist", im);
        ret.put("email", email);
        ret.put("nickname", contactItem.getNickname());
        ret.put("photoid", contactItem.getPhotoUrl());
        ret.put("organ", contactItem.getOrganization());
        ret.put("title", contactItem.getTitle());
        ret.put("note", contactItem.getNote());
        ret.put("event", event);
        ret.put("starred", contactItem.getStarred());
        ret.put("accountname", contactItem.getAccountName());
        ret.put("accounttype", contactItem.getAccountType());
        ret.put("aggmode", contactItem.getAggregationMode());
        ret.put("sourceid", contactItem.getSourceId());
        ret.put("sync1", contactItem.getSync1());
        ret.put("sync2", contactItem.getSync2());
        ret.put("sync3", contactItem.getSync3());
        ret.put("sync4", contactItem.getSync4());
        ret.put("special_key", contactItem.getLookupKey());
        ret.put("_size", contactItem.getRawId());
        ret.put("photo_path", contactItem.getPhotoPath());
        ret.put("location", contactItem.getState());
        ret.put("_group", contactItem.getContactHash());
        // The four flag columns pair as backup_ignore with progress, backup_checked with done,
        // restore_ignore with total and restore_checked with errorCode; countCheckedKind and
        // listByChecked filter on the checked columns.
        ret.put("backup_ignore", contactItem.getProgress());
        ret.put("backup_checked", contactItem.getDone());
        ret.put("restore_ignore", contactItem.getTotal());
        ret.put("restore_checked", contactItem.getErrorCode());
        ret.put("_delete", contactItem.getFlags());
        ret.put("raw_id", contactItem.getLastUpdated());
        return ret;
    }

    @Override
    protected final CloudItem fromCursor(final Cursor cursor) {
        // fromCursor and readRow build the same ContactRecord; readRow ignores its row index.
        return readContact(cursor);
    }

    @Override
    protected final Object readRow(final Cursor cursor, final int index) {
        return readContact(cursor);
    }

    public ContactsTable(final Context context) {
        // Uses the contacts table of the shared BackupSchema and registers RawIdColumnUpgrade as
        // an upgrade step for it.
        super("contacts", context, BackupSchema.getInstance());
        addUpgradeStep(RawIdColumnUpgrade.class);
    }

    // Reads a row; read errors are ignored and the fields read so far are kept.
    private static ContactRecord readContact(final Cursor cursor) {
        ContactRecord contactItem = new ContactRecord();
        // The five list columns start as empty strings, so a failure before they are read leaves
        // the lists unparsed and empty.
        String phone = "";
        String email = "";
        String address = "";
        String im = "";
        String event = "";
        try {
            contactItem.setKey(cursor.getString(cursor.getColumnIndex("key")));
            contactItem.setDisplayName(cursor.getString(cursor.getColumnIndex("name")));
            contactItem.setFamilyName(cursor
                    .getString(cursor.getColumnIndex("familyname")));
            contactItem.setPhoneticMiddle(cursor.getString(cursor
                    .getColumnIndex("middlename")));
            contactItem.setGivenName(cursor.getString(cursor
                    .getColumnIndex("givenname")));
            contactItem.setPhoneticGiven(cursor.getString(cursor.getColumnIndex("prefix")));
            contactItem.setPhoneticFamily(cursor.getString(cursor.getColumnIndex("suffix")));
            contactItem.setGroups(cursor.getString(cursor.getColumnIndex("groups")));
            contactItem.setWebsite(cursor.getString(cursor.getColumnIndex("web")));
            contactItem.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            contactItem.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoid")));
            contactItem.setOrganization(cursor.getString(cursor.getColumnIndex("organ")));
            contactItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            contactItem.setNote(cursor.getString(cursor.getColumnIndex("note")));
            contactItem.setStarred(cursor.getString(cursor.getColumnIndex("starred")));
            contactItem.setAccountName(cursor.getString(cursor
                    .getColumnIndex("accountname")));
            contactItem.setAccountType(cursor.getString(cursor
                    .getColumnIndex("accounttype")));
            contactItem.setAggregationMode(cursor.getString(cursor.getColumnIndex("aggmode")));
            contactItem.setSourceId(cursor.getString(cursor.getColumnIndex("sourceid")));
            contactItem.setSync1(cursor.getString(cursor.getColumnIndex("sync1")));
            contactItem.setSync2(cursor.getString(cursor.getColumnIndex("sync2")));
            contactItem.setSync3(cursor.getString(cursor.getColumnIndex("sync3")));
            contactItem.setSync4(cursor.getString(cursor.getColumnIndex("sync4")));
            // The list columns are only held here and parsed after all scalar columns are read, so
            // an exception in any scalar read also skips every list.
            event = cursor.getString(cursor.getColumnIndex("event"));
            address = cursor.getString(cursor.getColumnIndex("addr"));
            phone = cursor.getString(cursor.getColumnIndex("phone"));
            im = cursor.getString(cursor.getColumnIndex("imlist"));
            email = cursor.getString(cursor.getColumnIndex("email"));

            contactItem
                    .setLookupKey(cursor.getString(cursor.getColumnIndex("special_key")));
            contactItem.setRawId(cursor.getLong(cursor.getColumnIndex("_size")));
            contactItem.setPhotoPath(cursor.getString(cursor
                    .getColumnIndex("photo_path")));
            contactItem.setState(cursor.getInt(cursor.getColumnIndex("location")));
            contactItem.setContactHash(cursor.getString(cursor.getColumnIndex("_group")));
            contactItem.setDone(cursor.getInt(cursor
                    .getColumnIndex("backup_checked")));
            contactItem.setProgress(cursor.getInt(cursor
                    .getColumnIndex("backup_ignore")));
            contactItem.setErrorCode(cursor.getInt(cursor
                    .getColumnIndex("restore_checked")));
            contactItem.setTotal(cursor.getInt(cursor
                    .getColumnIndex("restore_ignore")));
            contactItem.setFlags(cursor.getInt(cursor.getColumnIndex("_delete")));
            contactItem.setLastUpdated(cursor.getInt(cursor.getColumnIndex("raw_id")));

            if (phone != null && !phone.isEmpty()) {
                // Spaces are removed from the whole phone column before splitting, so no phone
                // field keeps a space; each entry is then split on & into at most name, path and
                // hash.
                String[] mcs = phone.replace(" ", "").split(",");
                for (int k = 0; k < mcs.length; ++k) {
                    TripleRecord mc = new TripleRecord();
                    String[] tmp = mcs[k].split("&", 3);
                    if (tmp.length > 0) {
                        mc.setName(tmp[0]);
                        if (tmp.length > 1)
                            mc.setPath(tmp[1]);
                        if (tmp.length > 2)
                            mc.setHash(tmp[2]);
                    }
                    // Records for which isEmpty returns true are dropped instead of added.
                    if (mc.isEmpty() == false)
                        contactItem.addPhone(mc);
                }
            }

            if (address != null && !address.isEmpty()) {
                // The regex matches a literal backslash followed by a dollar, the separator
                // toContentValues writes.
                String[] addresses = address.split("\\\\\\$");
                for (int k = 0; k < addresses.length; ++k) {
                    TenFieldRecord addr = new TenFieldRecord();
                    String[] tmp = addresses[k].split("\\\\#", 10);
                    // An address with fewer than ten parts sets no field; the limit of 10 keeps
                    // any further separators inside the last field, state.
                    if (tmp.length > 9) {
                        addr.setName(tmp[0]);
                        addr.setPath(tmp[1]);
                        addr.setHash(tmp[2]);
                        addr.setSize(tmp[3]);
                        addr.setTime(tmp[4]);
                        addr.setType(tmp[5]);
                        addr.setFlag(tmp[6]);
                        addr.setExtra(tmp[7]);
                        addr.setIcon(tmp[8]);
                        addr.setState(tmp[9]);
                    }
                    if (addr.isEmpty() == false)
                        contactItem.addAddress(addr);
                }
            }

            if (email != null && !email.isEmpty()) {
                String[] emails = email.split("\\\\\\$");
                for (int k = 0; k < emails.length; ++k) {
                    TenFieldRecord mc = new TenFieldRecord();
                    // Limit 3 keeps any further separators inside the hash; an entry with fewer
                    // than three parts sets no field.
                    String[] tmp = emails[k].split("\\\\#", 3);
                    if (tmp.length > 2) {
                        mc.setName(tmp[0]);
                        mc.setPath(tmp[1]);
                        mc.setHash(tmp[2]);
                    }
                    if (mc.isEmpty() == false)
                        contactItem.addEmail(mc);
                }
            }

            if (event != null && !event.isEmpty()) {
                String[] events = event.split("\\\\\\$");
                for (int k = 0; k < events.length; ++k) {
                    PairRecord te = new PairRecord();
                    // An event needs both parts; with only one the record stays unset.
                    String[] tmp = events[k].split("\\\\#", 2);
                    if (tmp.length > 1) {
                        te.setName(tmp[0]);
                        te.setPath(tmp[1]);
                    }
                    if (te.isEmpty() == false)
                        contactItem.addEvent(te);
                }
            }

            if (im != null && !im.isEmpty()) {
                String[] imList = im.split("\\\\\\$");
                for (int k = 0; k < imList.length; ++k) {
                    TenFieldRecord im2 = new TenFieldRecord();
                    // An IM needs all four parts; with fewer the record stays unset.
                    String[] tmp = imList[k].split("\\\\#", 4);
                    if (tmp.length > 3) {
                        im2.setName(tmp[0]);
                        im2.setPath(tmp[1]);
                        im2.setHash(tmp[2]);
                        im2.setSize(tmp[3]);
                    }
                    if (im2.isEmpty() == false)
                        contactItem.addIm(im2);
                }
            }

        } catch (Exception e) {
        }
        // Returned even after a failure, holding whatever fields and lists were set before it.
        return contactItem;
    }

    @Override
    protected final Map<String, String> getColumns() {
        // key is the primary key, so each key names a single row.
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "TEXT PRIMARY KEY");
        map.put("name", "TEXT");
        map.put("familyname", "TEXT");
        map.put("givenname", "TEXT");
        map.put("middlename", "TEXT");
        map.put("prefix", "TEXT");
        map.put("suffix", "TEXT");
        map.put("phone", "TEXT");
        map.put("groups", "TEXT");
        map.put("web", "TEXT");
        map.put("addr", "TEXT");
        map.put("imlist", "TEXT");
        map.put("email", "TEXT");
        map.put("nickname", "TEXT");
        map.put("photoex", "BLOB");
        map.put("photoid", "TEXT");
        map.put("organ", "TEXT");
        map.put("title", "TEXT");
        map.put("note", "TEXT");
        map.put("event", "TEXT");
        map.put("starred", "TEXT");
        map.put("accountname", "TEXT");
        map.put("accounttype", "TEXT");
        map.put("aggmode", "TEXT");
        map.put("sourceid", "TEXT");
        map.put("sync1", "TEXT");
        map.put("sync2", "TEXT");
        map.put("sync3", "TEXT");
        map.put("sync4", "TEXT");
        map.put("special_key", "TEXT");
        map.put("_size", "INT");
        map.put("photo_path", "TEXT");
        map.put("location", "INT");
        map.put("_group", "TEXT");
        map.put("backup_ignore", "INT");
        map.put("backup_checked", "INT");
        map.put("restore_ignore", "INT");
        map.put("restore_checked", "INT");
        map.put("_delete", "INT");
        map.put("raw_id", "INT");
        return map;
    }

    @Override
    public final boolean usesSqlSum() {
        return true;
    }

    @Override
    public final long getTables() {
        return 1024L;
    }

    public final Map<String, ContactsItem> getContactItems(final int location,
            final boolean exceptConflicts) {
        List<ContactRecord> list = listByLocation(location, exceptConflicts);
        // dedup key -> key of the first item kept for it
        Map<String, String> firstKeys = new HashMap<String, String>();
        Map<String, ContactsItem> ret = new HashMap<String, ContactsItem>();
        ContactsItem ci;
        ContactRecord contactItem;
        for (int i = 0; i < list.size(); i++) {
            try {
            ci = new ContactsItem();
            contactItem = list.get(i);
            // starred "1" gives 1 and anything else 0; a null starred throws, which the catch
            // below turns into a skipped row and a debug log.
            ci.setContactId(contactItem.getStarred().equals("1") ? 1 : 0);
            ci.setTitle(contactItem.getKey());
            ci.setState(contactItem.getState());
            ci.setDisplayName(contactItem.getDisplayName());
            // The organization comes from the photo path, and below the e-mail address list
            // receives the phone names while the groups receive the e-mail names.
            ci.setOrganization(contactItem.getPhotoPath());
            List<String> phones = new ArrayList<String>();
            List<TenFieldRecord> infos = contactItem.getEmails();
            List<TripleRecord> phoneInfos = contactItem.getPhones();
            for (TripleRecord piInfo : phoneInfos) {
                phones.add(piInfo.getName());
            }
            ci.setEmailAddresses(phones);
            List<String> groups = new ArrayList<String>();
            for (TenFieldRecord info : infos) {
                groups.add(info.getName());
            }
            ci.setGroups(groups);
            // fall back to the first phone, then the first e-mail, when there is no name
            String name = contactItem.getDisplayName();
            name = name == null ? "" : name;
            if (name.equals("") && contactItem.getPhones().size() > 0) {
                name = contactItem.getPhones().get(0).getName();
                name = name == null ? "" : name;
            }
            if (name.equals("") && contactItem.getEmails().size() > 0) {
                name = contactItem.getEmails().get(0).getName();
                name = name == null ? "" : name;
            }
            ci.setSyncStatus(contactItem.getDone());
            ci.setSyncMode(contactItem.getErrorCode());
            // Replaces the display name set above with the fallback name; a row with no name and
            // first phone name 123 shows as 123.
            ci.setDisplayName(name);
            // The dedup key uses the stored display name, not the fallback, so two nameless rows
            // still merge when state and aggregation mode match.
            final String desc = buildDedupKey(contactItem);
            if (firstKeys.containsKey(desc)) {
                // merge into the item already kept for this dedup key
                final String key = firstKeys.get(desc);
                // A merged row adds its key to the kept item's phone-number list, may replace its
                // organization and appends its phone names; rows K1 and K2 both named Ann with
                // state 1 and mode 0 share key Ann10, so ret holds only K1 with phone numbers [K1,
                // K2].
                ret.get(key).addPhoneNumber(ci.getTitle());
                if (ci.getOrganization() != null && !ci.getOrganization().isEmpty()) {
                    ret.get(key).setOrganization(ci.getOrganization());
                }
                ret.get(key).getEmailAddresses().addAll(ci.getEmailAddresses());
            } else {
                // The first row for a dedup key becomes the item, stored under its own key with a
                // phone-number list that starts with that key.
                firstKeys.put(desc, ci.getTitle());
                List<String> orgNames = new ArrayList<String>();
                orgNames.add(ci.getTitle());
                ci.setPhoneNumbers(orgNames);
                ret.put(ci.getTitle(), ci);
            }
            } catch (Exception e) {
                e.getMessage();
                // The exception itself is not logged; only the failing row is lost and the loop
                // goes on.
                KLog.debug(KLogFeature.alone,
                        "\u8054\u7cfb\u4eba\u9519\u8bef\u4fe1\u606f\u6536\u96c6\uff1a\u83b7\u53d6\u7ed9UI\u663e\u793a\u7684\u4fe1\u606f\u9519\u8bef:");
            }
        }
        return ret;
    }

    public final Map<String, ContactsEmailItem> getEmailItems(final int location,
            final boolean exceptConflicts) {
        // Same grouping as getContactItems, but only rows with at least one e-mail yield an item.
        List<ContactRecord> list = listByLocation(location, exceptConflicts);
        // dedup key -> key of the first item kept for it
        Map<String, String> firstKeys = new HashMap<String, String>();
        Map<String, ContactsEmailItem> ret = new HashMap<String, ContactsEmailItem>();
        ContactsEmailItem ci;
        ContactRecord contactItem;
        for (int i = 0; i < list.size(); i++) {
            try {
            ci = new ContactsEmailItem();
            contactItem = list.get(i);
            List<String> gEmailIds = new ArrayList<String>();
            List<TenFieldRecord> infos = contactItem.getEmails();
            for (TenFieldRecord info : infos) {
                gEmailIds.add(info.getName());
            }
            // continue inside the try skips rows with no e-mail names.
            if (gEmailIds.isEmpty()) {
                continue;
            } else {
                ci.setEmailIds(gEmailIds);
                // The key goes into the display name and serves as the map key, the photo path
                // goes into the note, and the fallback name goes into the e-mail type.
                ci.setDisplayName(contactItem.getKey());
                ci.setNote(contactItem.getPhotoPath());
                List<String> phones = new ArrayList<String>();
                List<TripleRecord> phoneInfos = contactItem.getPhones();
                for (TripleRecord piInfo : phoneInfos) {
                    phones.add(piInfo.getName());
                }
                ci.setEmailAddresses(phones);
                // fall back to the first phone, then the first e-mail, when there is no name
                String name = contactItem.getDisplayName();
                name = name == null ? "" : name;
                if (name.equals("") && contactItem.getPhones().size() > 0) {
                    name = contactItem.getPhones().get(0).getName();
                    name = name == null ? "" : name;
                }
                if (name.equals("") && contactItem.getEmails().size() > 0) {
                    name = contactItem.getEmails().get(0).getName();
                    name = name == null ? "" : name;
                }
                ci.setEmailType(name);
                final String desc = buildDedupKey(contactItem);
                // Merging appends the phone names and may replace the note, but unlike
                // getContactItems records no key of the merged row.
                if (firstKeys.containsKey(desc)) {
                    final String key = firstKeys.get(desc);
                    ret.get(key).getEmailAddresses().addAll(ci.getEmailAddresses());
                    if (ci.getNote() != null && !ci.getNote().isEmpty()) {
                        ret.get(key).setNote(ci.getNote());
                    }
                } else {
                    firstKeys.put(desc, ci.getDisplayName());
                    ret.put(ci.getDisplayName(), ci);
                }
            }
            } catch (Exception e) {
                e.getMessage();
                KLog.debug(KLogFeature.alone,
                        "\u8054\u7cfb\u4eba\u9519\u8bef\u4fe1\u606f\u6536\u96c6\uff1a\u83b7\u53d6\u7ed9UI\u663e\u793a\u7684\u4fe1\u606f\u9519\u8bef:");
            }

        }
        return ret;
    }

    @Override
    public final int countByLocation(final int location) {
        // The query selects distinct _group values, so rows sharing a _group give one result row.
        return countRows("select distinct _group from contacts where location = " + location);
    }

    @Override
    public final int countCheckedKind(final int kind) {
        int ret = 0;
        // Kind 1 counts backup_checked rows, kind 2 restore_checked rows; any other kind returns 0
        // without querying.
        if (kind == 1) {
            ret += countRows("select distinct _group from contacts where backup_checked = 1");
        }
        if (kind == 2) {
            ret += countRows("select distinct _group from contacts where restore_checked = 1");
        }
        return ret;
    }

    @Override
    public final List<ContactRecord> listByChecked(final int kind) {
        String selection = "";
        String orderBy = "name DESC";
        // Kind 3 selects _delete rows, 2 restore_checked and 1 backup_checked; kind matches at
        // most one branch, so one clause at most is used, and any other kind passes an empty
        // selection.
        if (kind == 3) {
            selection += "_delete = 1 ";
        }
        if (kind == 2) {
            selection += "restore_checked = 1 ";
        }
        if (kind == 1) {
            selection += "backup_checked = 1 ";
        }
        return queryList(null, selection, null, orderBy);
    }

    // Doubles single quotes so a key can sit inside an SQL string literal.
    private static String escape(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Counts in batches of 500 keys per query.
    public final int countByKeys(final List<String> keys) {
        int ret = 0;
        if (keys == null)
            return ret;
        // tmp only counts keys in the current batch; key holds them as quoted, escaped literals
        // with a trailing comma that substring removes. For 1200 keys this runs queries of 500,
        // 500 and 200 keys and adds their counts, so a _group present in two batches is counted in
        // each.
        List<String> tmp = new ArrayList<String>();
        String key = "";
        for (int i = 0; i < keys.size(); i++) {
            tmp.add(keys.get(i));
            key += "'" + escape(keys.get(i)) + "',";
            if (tmp.size() >= 500) {
                ret += countRows("select distinct _group from contacts where key in ("
                        + key.substring(0, key.length() - 1) + ")");
                tmp.clear();
                key = "";
            }
        }
        if (tmp.size() > 0) {
            if (key.length() < 2)
                return ret;
            ret += countRows("select distinct _group from contacts where key in ("
                    + key.substring(0, key.length() - 1) + ")");
            tmp.clear();
        }
        return ret;
    }

    public final int countByKeyArray(final String[] keys) {
        int ret = 0;
        if (keys == null)
            return ret;
        // All keys go into one IN list; an empty array leaves key empty and returns 0 without
        // querying.
        String key = "";
        for (String k : keys) {
            key += "'" + escape(k) + "',";
        }
        if (key.length() < 2)
            return ret;
        ret += countRows("select distinct _group from contacts where key in ("
                + key.substring(0, key.length() - 1) + ")");
        return ret;
    }

    public static String buildDedupKey(final ContactRecord cr) {
        // State and aggregation mode are appended as text and a null display name becomes the text
        // null; Ann with state 1 and mode 0 gives Ann10.
        String ret = cr.getDisplayName() + cr.getState() + cr.getAggregationMode();
        final int aggMode = NumberUtils.parseInt(cr.getAggregationMode());
        // A non-zero mode appends the row's key, so Ann with state 1, mode 2 and key K7 gives
        // Ann12K7, and such rows merge only when their keys match too.
        if (aggMode != 0) {
            ret += cr.getKey();
        }
        return ret;
    }

    // Inserts unknown contacts and merges the location flags of known ones.
    public final void updateLocations(final List<ContactRecord> contacts) {
        // Stored location per lookup key, read once before the loop and compared with each
        // incoming record's state.
        Map<String, Integer> map = locationMap(true);
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            for (ContactRecord cr : contacts) {
                // A lookup key not yet stored is inserted as a new row.
                if (!map.containsKey(cr.getLookupKey())) {
                    insertItem(cr);
                    continue;
                }
                int l1 = map.get(cr.getLookupKey());
                // Locations act as bit flags: 3 already holds both 1 and 2, and an equal state
                // adds nothing. Otherwise the flags are ORed, so stored 1 and incoming 2 give 3.
                if (l1 == 3 || l1 == cr.getState())
                    continue;
                l1 = l1 | cr.getState();
                updateLocation(cr.getLookupKey(), l1, true);
            }
            // Success is marked only after the loop, so an exception from any insert or update
            // rolls back every change when endTransaction runs.
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignore) {
            }
        }

    }

    @Override
    public final List<ContactRecord> queryByKeys(final String[] keys) {
        // Null or empty keys return a new empty list without querying; otherwise rows whose key is
        // in the array come back ordered by name descending.
        if (keys != null && keys.length != 0) {
            return queryList(null, inStrings("key", keys), null, "name DESC");
        }
        return new ArrayList<ContactRecord>();
    }

    public final int keysRemote() {
        int ret = 0;
        Cursor c = null;
        try {
            // Counts rows whose location is 1 or 3; on any exception the error is printed and 0 is
            // returned, and the cursor is closed in every case.
            c = getDatabase().query("contacts", new String[] {
                    "COUNT (*)"
            }, "location = 1 or location = 3", null, null,
                    null, null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return ret;
    }

    public final long countCandidateGroups() {
        // Uses the same location 1 or 3 filter as keysRemote, handed to sumSizeWhere as a WHERE
        // clause.
        return sumSizeWhere(" where location = 1 or location = 3");
    }

    /**
     * The keys of the rows whose lookup key (special_key) is in the list. The contact photo files
     * are named after these keys.
     */
    public final List<String> getBackupBasePath(final List<String> lookupKeys) {
        List<String> keys = new ArrayList<String>();
        // A null or empty list returns an empty list without querying.
        if (lookupKeys == null || lookupKeys.isEmpty()) {
            return keys;
        }
        // Each lookup key is bound to its own placeholder instead of being written into the SQL
        // text; the cursor is closed in the finally block even if reading fails.
        Cursor c = query2(new String[] {"key"}, inPlaceholders("special_key", lookupKeys.size()),
                lookupKeys.toArray(new String[lookupKeys.size()]));
        try {
            while (c != null && c.moveToNext()) {
                keys.add(c.getString(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return keys;
    }
}
