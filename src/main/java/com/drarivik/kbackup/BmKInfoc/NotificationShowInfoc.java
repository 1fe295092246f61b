/*
 * Buffers a show count and notification id and sends them as the "cmb_notification_sh" event. Set
 * both values, then call report, which clears them.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

public final class NotificationShowInfoc {

    private static final NotificationShowInfoc instance = new NotificationShowInfoc();

    /**
     * Get instance.
     */
    public final static NotificationShowInfoc getInstance() {
        return instance;
    }

    private int showCount = 0;
    private int notificationId = 0;

    /**
     * Constructor.
     */
    public NotificationShowInfoc() {
    }

    public void setShowCount(int value) {
        this.showCount = value;
    }

    public void setNotificationId(int value) {
        this.notificationId = value;
    }

    public void report() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("notification_show", showCount + "");
        map.put("notification_id", notificationId + "");

        InfocInitializer.report(map, "cmb_notification_sh", false);

        // Reset after each send, so an unset value goes out as 0 on the next report.
        showCount = 0;
        notificationId = 0;
    }

}
