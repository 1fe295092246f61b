/*
 * Compares any two apps as equal, so the stable Collections.sort leaves app rows in the order they
 * were collected. One shared instance is created lazily.
 */
package com.drarivik.kbackup.adapter.group;

import java.util.Comparator;

public final class AppsComparator implements Comparator {
    private static AppsComparator instance;

    @Override
    public final int compare(Object obj1, Object obj2) {
        return 0;
    }

    public static AppsComparator getInstance() {
        if (null == instance) {
            instance = new AppsComparator();
        }

        return instance;
    }
}
