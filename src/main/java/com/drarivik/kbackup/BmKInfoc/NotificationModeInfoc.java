/*
 * Sends the "cmb_notification_show" event with the given notification mode plus two flags based on
 * backup counts from a fresh BackupDataStub. The static method builds the stub on every call, and
 * the instance holds no state.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.engine.BackupDataStub;

public final class NotificationModeInfoc {

    private static final NotificationModeInfoc instance = new NotificationModeInfoc();

    /**
     * Get instance.
     */
    public final static NotificationModeInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public NotificationModeInfoc() {

    }

    public static void reportNotificationShow(byte notificationMode) {
        BackupDataStub backupDataStub = new BackupDataStub();        
        // Flags are inverted: "0" when the count for id 1 is positive, "1" when it is zero or
        // negative; id 2 feeds notification_sms the same way.
        String contactsNum = backupDataStub.getCountById(1) > 0 ? "0" : "1";
        String smsNum = backupDataStub.getCountById(2) > 0 ? "0" : "1";
        Map<String, String> map = new HashMap<String, String>();
        map.put("notification_mode", "" + notificationMode);
        map.put("notification_contacts", contactsNum);
        map.put("notification_sms", smsNum);

        InfocInitializer.report(map, "cmb_notification_show", false);
    }
}
