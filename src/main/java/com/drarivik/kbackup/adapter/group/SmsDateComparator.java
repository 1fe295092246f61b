/*
 * Orders SmsDetailItem objects by their threadId field, largest first. SmsListBuilder stores each
 * message's getDate value there, so a value of 200 sorts ahead of 100.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.adapter.SmsDetailItem;

import java.util.Comparator;

public final class SmsDateComparator implements Comparator {

    private static SmsDateComparator instance;

    public static SmsDateComparator getInstance() {
        if (instance == null) {
            instance = new SmsDateComparator();
        }
        return instance;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        SmsDetailItem o1 = (SmsDetailItem) obj;
        SmsDetailItem o2 = (SmsDetailItem) obj2;
        return o1.threadId < o2.threadId ? 1 : o1.threadId > o2.threadId ? -1
                : 0;
    }

}
