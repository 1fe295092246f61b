/*
 * Runs on the observer's handler after contact changes settle, decides whether the change matters
 * and, if so, reports result code 1. It first compares the most recently contacted contact with
 * the stored one; if the top changed while the old top contact still exists, the change is taken
 * as a reordering only and nothing more happens. Otherwise it re-sums VERSION over non-deleted raw
 * contacts and notifies only when that sum differs from the stored one. Each step rewrites the
 * shared statics so the next run compares against this state.
 */
package com.drarivik.kbackup.observer;

import android.database.Cursor;
import android.provider.ContactsContract;

final class ContactsRefreshTask implements Runnable {
    final ContactsObserver owner;

    ContactsRefreshTask(ContactsObserver observer) {
        this.owner = observer;
    }

    @Override
    public final void run() {
        if (this.owner.context == null) {
            return;
        }
        Cursor contactsCursor = null;
        Cursor contactCursor = null;
        // True means the change was judged to be only a reorder of last-contacted times, which
        // skips the version check.
        boolean ret = false;
        try {
            contactCursor = owner.context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.Contacts.LAST_TIME_CONTACTED,
                            ContactsContract.Contacts._ID }, null, null,
                    ContactsContract.Contacts.LAST_TIME_CONTACTED
                            + " DESC");
            if (contactCursor != null) {
                int count = contactCursor.getCount();
                if (count > 0) {
                    contactCursor.moveToFirst();
                    long time = contactCursor.getLong(0);
                    long id = contactCursor.getLong(1);
                    // When both id and time match the stored values this block is skipped, ret
                    // stays false and the version check decides.
                    if (ContactsObserver.lastContactId != id || time != ContactsObserver.lastContactTime) {
                        // Looks up the previously stored top contact by _id to learn whether it
                        // still exists.
                        contactsCursor = owner.context.getContentResolver()
                                .query(ContactsContract.Contacts.CONTENT_URI,
                                        new String[] { ContactsContract.Contacts._ID },
                                        "_id = ?",
                                        new String[] { String
                                                .valueOf(ContactsObserver.lastContactId) }, null);
                        // An empty lookup marks the old top contact as deleted; example: stored id
                        // 7, new top id 9 and id 7 still present makes ret true, so only a reorder
                        // is assumed, while were id 7 gone ret would be false and the versions get
                        // summed.
                        boolean deleted = !contactsCursor.moveToNext();
                        // The baseline moves to the new top contact before ret is decided, so the
                        // next run compares against it either way.
                        ContactsObserver.lastContactId = id;
                        ContactsObserver.lastContactTime = time;
                        // only the contact order changed while the previous top contact still exists
                        ret = id != -1 && !deleted;
                    }
                } else if (count == 0) {
                    ContactsObserver.lastContactId = -1;
                    ContactsObserver.lastContactTime = -1;
                }
            }
        } catch (Exception e) {
            // Any exception in this block, including from the lookup, leaves ret false, so the
            // version check still runs.
            e.printStackTrace();
        } finally {
            if (contactCursor != null) {
                try {
                    contactCursor.close();
                } catch (Exception e2) {
                }
            }
            // The lookup cursor must be closed here because the variable is reused for the
            // raw-contacts query below.
            if (contactsCursor != null && !contactsCursor.isClosed()) {
                contactsCursor.close();
            }
        }

        if (!ret) {
            try {
                contactsCursor = owner.context.getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        new String[] { ContactsContract.RawContacts.VERSION,
                                ContactsContract.RawContacts.DELETED }, null,
                        null, null);
                if (contactsCursor != null) {
                    int count = contactsCursor.getCount();
                    if (count >= 0) {
                        int num = 0;
                        contactsCursor.moveToFirst();
                        while (!contactsCursor.isAfterLast()) {
                            int deleted = contactsCursor.getInt(1);
                            if (deleted == 0) {
                                num += contactsCursor.getInt(0);
                            }
                            contactsCursor.moveToNext();
                        }
                        // Notifies only on a real difference in the total; the new total becomes
                        // the baseline even when no listener is set.
                        if (ContactsObserver.contactsVersionSum != num) {
                            ContactsObserver.contactsVersionSum = num;
                            if (owner.listener != null) {
                                owner.listener.onResultCode(1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (contactsCursor != null) {
                    try {
                        contactsCursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
