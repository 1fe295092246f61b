/*
 * Tracks the contacts provider so contact edits can be reported to a ResultListener. The
 * constructor records a baseline in static fields: the id and last-contacted time of the most
 * recently contacted contact, and the summed VERSION of non-deleted raw contacts. Each onChange
 * restarts a 3-second timer for ContactsRefreshTask, which compares fresh queries with that
 * baseline, rewrites it and notifies the listener. The statics are shared by every instance and by
 * the task.
 */
package com.drarivik.kbackup.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.drarivik.kbackup.engine.ResultListener;

/**
 * 联系人内容观察者
 */
public final class ContactsObserver extends ContentObserver {
    
    /**
     * -1 means no stored top contact: never set, or the last query found no contacts.
     */
    static long lastContactId = -1;
    /**
     * Sum of VERSION over raw contacts whose DELETED is 0; a change in this total is what makes
     * the refresh task notify.
     */
    static int contactsVersionSum = 0;
    static long lastContactTime = -1;
    
    Context context = null;
    private Handler handler = null;
    ResultListener listener = null;
    private Runnable refreshTask = new ContactsRefreshTask(this);
    
    public ContactsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        // Seeds the baseline before any onChange so the first refresh has something to compare
        // against.
        queryContacts();
    }
    
    public final void queryContacts() {
        if (context == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // Sorting by LAST_TIME_CONTACTED descending puts the most recently contacted contact
            // in the first row.
            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.Contacts.LAST_TIME_CONTACTED,
                            ContactsContract.Contacts._ID }, null, null,
                    ContactsContract.Contacts.LAST_TIME_CONTACTED
                            + " DESC");
            // A null cursor leaves the previous baseline untouched.
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    long time = cursor.getLong(0);
                    long id = cursor.getLong(1);
                    lastContactTime = time;
                    lastContactId = id;
                } else if (count == 0) {
                    lastContactTime = -1;
                    lastContactId = -1;
                }
            }
        } catch (Exception e) {
            // Query failures are only printed; the statics keep their earlier values.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }

        // The first cursor was already closed in finally, so the variable can be reused for this
        // query.
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.RawContacts.VERSION,
                            ContactsContract.RawContacts.DELETED }, null, null,
                    null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int deleted = cursor.getInt(1);
                        if (deleted == 0) {
                            // Example: rows (VERSION 3, DELETED 0), (5, 1), (2, 0) add 5 to the
                            // sum.
                            contactsVersionSum += cursor.getInt(0);
                        }
                        cursor.moveToNext();
                    }
                } else if (count == 0) {
                    contactsVersionSum = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * 设置结果监听器
     * @param listener
     */
    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.database.ContentObserver#onChange(boolean)
     */
    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (this.handler != null) {
            // Restarting the delay collapses a burst of callbacks into one refresh 3 s after the
            // last one.
            this.handler.removeCallbacks(this.refreshTask);
            this.handler.postDelayed(this.refreshTask, 3000);
        }
    }
}
