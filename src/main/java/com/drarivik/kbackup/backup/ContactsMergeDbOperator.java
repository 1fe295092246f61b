package com.drarivik.kbackup.backup;

import android.content.Context;
import android.util.Log;

import com.drarivik.kbackup.database.DuplicateContactsTable;
import com.drarivik.kbackup.database.DuplicateContactsTable2;

import java.util.List;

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
}
