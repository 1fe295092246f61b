package com.drarivik.kbackup.backup;

import android.content.Context;
import android.util.Log;

import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.database.DuplicateContactsTable;
import com.drarivik.kbackup.database.DuplicateContactsTable2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads stored contact rows from two tables, both opened with the context passed to the
 * constructor.
 */
public final class ContactsMergeDbOperator {
    private static String TAG = "ContactsMergeDBOperator";
    private Context context;
    private DuplicateContactsTable contactsDb;
    private DuplicateContactsTable2 appsDb;

    public ContactsMergeDbOperator(Context context) {
        this.context = context;
        contactsDb = new DuplicateContactsTable(this.context);
        appsDb = new DuplicateContactsTable2(this.context);
    }

    /**
     * Returns null rather than an empty list when the read throws, so callers must treat null as a
     * failed load.
     */
    public final List<TypedItem> loadContactItems() {
        List<TypedItem> contacts;
        try {
            contacts = contactsDb.getAll();
        } catch (Exception e) {
            Log.e(TAG, "get items from db fail!");
            contacts = null;
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Like loadContactItems, this gives null on any exception, not an empty list.
     */
    public final List<ContactRecord> loadAppItems() {
        List<ContactRecord> apps;

        try {
            apps = appsDb.getAll();
        } catch (Exception e) {
            Log.e(TAG, "get items from db fail!");
            apps = null;
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * Finds the duplicates among the phone's scanned contacts and keeps them for the clean-contacts
     * screens, replacing the last scan's: exact copies of an earlier contact (type 6, removed with
     * no merged record), then contacts sharing a name (type 1), an e-mail (type 2) or a phone
     * number (type 4). Each group is merged into its first contact, which key2 names in the second
     * table with the others' phones and e-mails added. A contact joins one group at most; each
     * is keyed by its raw contact id, which the merge deletes. The counts go to the settings for
     * the prompt, and the contacts scan is over.
     */
    public final void saveDuplicates(List<TypedItem> contacts) {
        List<TypedItem> duplicates = new ArrayList<TypedItem>();
        List<String> duplicateKeys = new ArrayList<String>();
        List<ContactRecord> merged = new ArrayList<ContactRecord>();
        List<String> mergedKeys = new ArrayList<String>();
        List<List<TypedItem>> mergedGroups = new ArrayList<List<TypedItem>>();
        int[] counts = new int[7];
        Map<String, TypedItem> copies = new HashMap<String, TypedItem>();
        for (TypedItem contact : contacts) {
            // The scan keeps the raw contact id in lastUpdated.
            contact.setRawId(contact.getLastUpdated());
            contact.setKey(String.valueOf(contact.getLastUpdated()));
            if (copies.containsKey(contact.getLookupKey())) {
                contact.setType(6);
            } else {
                copies.put(contact.getLookupKey(), contact);
            }
        }
        for (int type : new int[] {1, 4, 2}) {
            Map<String, List<TypedItem>> groups = new HashMap<String, List<TypedItem>>();
            List<List<TypedItem>> found = new ArrayList<List<TypedItem>>();
            for (TypedItem contact : contacts) {
                List<String> values = new ArrayList<String>();
                if (contact.getType() != 0) {
                    continue;
                } else if (type == 1) {
                    values.add(contact.getDisplayName());
                } else if (type == 4) {
                    for (TripleRecord phone : contact.getPhones()) {
                        values.add(phone.getName());
                    }
                } else {
                    for (TenFieldRecord email : contact.getEmails()) {
                        values.add(email.getName().toLowerCase());
                    }
                }
                values.remove("");
                List<TypedItem> group = null;
                for (String value : values) {
                    if (group == null) {
                        group = groups.get(value);
                    }
                }
                if (group == null) {
                    group = new ArrayList<TypedItem>();
                    found.add(group);
                }
                group.add(contact);
                for (String value : values) {
                    if (!groups.containsKey(value)) {
                        groups.put(value, group);
                    }
                }
            }
            for (List<TypedItem> group : found) {
                if (group.size() > 1) {
                    for (TypedItem contact : group) {
                        contact.setType(type);
                        contact.setKey2(group.get(0).getKey());
                    }
                    mergedGroups.add(group);
                }
            }
        }
        for (TypedItem contact : contacts) {
            if (contact.getType() != 0) {
                duplicates.add(contact);
                duplicateKeys.add(contact.getKey());
                counts[contact.getType()]++;
            }
        }
        contactsDb.deleteAll();
        contactsDb.mergeItems(duplicates, duplicateKeys);
        // Written after the duplicates, since the merged record is the group's first contact.
        for (List<TypedItem> group : mergedGroups) {
            TypedItem first = group.get(0);
            for (TypedItem contact : group.subList(1, group.size())) {
                for (TripleRecord phone : contact.getPhones()) {
                    if (!first.getPhones().contains(phone)) {
                        first.addPhone(phone);
                    }
                }
                for (TenFieldRecord email : contact.getEmails()) {
                    if (!first.getEmails().contains(email)) {
                        first.addEmail(email);
                    }
                }
            }
            merged.add(first);
            mergedKeys.add(first.getKey());
        }
        appsDb.deleteAll();
        appsDb.mergeItems(merged, mergedKeys);
        BackupSettings settings = BackupSettings.getInstance(context);
        settings.setDupCounts(counts[1], counts[4], counts[2], counts[6]);
        settings.setPopupCleanContactScanning(false);
    }
}
