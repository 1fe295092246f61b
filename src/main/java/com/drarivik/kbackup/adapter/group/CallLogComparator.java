/*
 * Orders call log rows newest first, because a larger time compares as smaller. Example: (500,
 * 300) gives -1, so 500 comes first. One shared instance is created lazily.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.adapter.CallLogItem;

import java.util.Comparator;

public final class CallLogComparator implements Comparator {
    private static CallLogComparator instance;

    @Override
    public final int compare(Object obj1, Object obj2) {
        CallLogItem item1 = (CallLogItem) obj1;
        CallLogItem item2 = (CallLogItem) obj2;

        int ret = 0;
        if (item1.time < item2.time) {
            ret = 1;
        } else if (item1.time > item2.time) {
            ret = -1;
        }

        return ret;
    }

    public static CallLogComparator getInstance() {
        if (null == instance) {
            instance = new CallLogComparator();
        }

        return instance;
    }
}
