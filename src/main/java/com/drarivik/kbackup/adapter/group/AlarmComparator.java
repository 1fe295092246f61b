/*
 * Orders alarm rows ascending by sectionStart and then by sectionSize, and hands out one shared
 * instance that is created on first request.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.adapter.SectionInfo;

import java.util.Comparator;

public final class AlarmComparator implements Comparator {
    private static AlarmComparator instance;

    @Override
    public final int compare(Object obj1, Object obj2) {
        SectionInfo item1 = (SectionInfo) obj1;
        SectionInfo item2 = (SectionInfo) obj2;

        int ret = 0;
        // Example: (700, 3) against (700, 5) ties on start, so the size test returns -1. Rows
        // equal in both fields return 0.
        if (item1.sectionStart > item2.sectionStart) {
            ret = 1;
        } else if (item1.sectionStart < item2.sectionStart) {
            ret = -1;
        } else if (item1.sectionSize > item2.sectionSize) {
            ret = 1;
        } else if (item1.sectionSize < item2.sectionSize) {
            ret = -1;
        }

        return ret;
    }

    public static AlarmComparator getInstance() {
        if (null == instance) {
            instance = new AlarmComparator();
        }

        return instance;
    }
}
