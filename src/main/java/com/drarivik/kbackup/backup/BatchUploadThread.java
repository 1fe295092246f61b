/*
 * Calls BmKInfoc_Calling_Actions.notifyNewContactData with the given map and list on its own
 * thread once started. The constructor keeps the references as passed, so the call sees any
 * changes made to them before run executes.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.BmKInfoc.BmKInfoc_Calling_Actions;

import java.util.List;
import java.util.Map;

final class BatchUploadThread extends java.lang.Thread {

    final ContactsSyncManager owner;

    final Map data;
    final List items;

    BatchUploadThread(ContactsSyncManager owner2, Map map, List list) {
        super();
        this.owner = owner2;
        data = map;
        items = list;
    }

    @Override
    public void run() {
        BmKInfoc_Calling_Actions.notifyNewContactData(data, items);
    }

}
