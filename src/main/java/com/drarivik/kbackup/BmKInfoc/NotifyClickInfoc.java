/*
 * Records whether a notification was clicked and its id, and sends them as the "cmb_notify_click"
 * event. Call setClickFlag and setNotificationId first; report then clears both.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

/*
 * 1. 1 click.
 * 2. report.
 */
public final class NotifyClickInfoc {

    private static final NotifyClickInfoc instance = new NotifyClickInfoc();

    /**
     * @return instance
     */
    public final static NotifyClickInfoc getInstance() {
        return instance;
    }

    private int clickFlag = 0;
    private int notificationId = 0;


    /**
     * Constructor.
     */
    public NotifyClickInfoc() {
    }

    /**
     * There is no way to set 0 except through report, which resets the flag after sending.
     */
    public void setClickFlag() {
        this.clickFlag = 1;
    }

    public void setNotificationId(int value) {
        this.notificationId = value;
    }

    /*
     * 1. put to reportInfo.
     * 2. report info.
     * 3. reset fields.
     */
    public void report() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("notification_click", clickFlag + "");
        map.put("notification_id", notificationId + "");

        InfocInitializer.report(map, "cmb_notify_click", false);

        clickFlag = 0;
        notificationId = 0;

    }
}
