/*
 * Orders calendar rows by timestamp, earliest first. Equal timestamps return 0 and keep their
 * order under the stable Collections.sort. Example: 100 against 200 gives -1, so 100 comes first.
 * One shared instance is created lazily.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.adapter.CalendarItem2;

import java.util.Comparator;

public final class CalendarComparator implements Comparator {
    private static CalendarComparator instance;

    @Override
    public final int compare(Object obj1, Object obj2) {
        CalendarItem2 item1 = (CalendarItem2) obj1;
        CalendarItem2 item2 = (CalendarItem2) obj2;

        int ret = 0;
        if (item1.timestamp < item2.timestamp) {
            ret = -1;
        } else if (item1.timestamp > item2.timestamp) {
            ret = 1;
        }

        return ret;
    }

    public static CalendarComparator getInstance() {
        if (null == instance) {
            instance = new CalendarComparator();
        }

        return instance;
    }
}
