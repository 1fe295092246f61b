/*
 * Orders bookmark rows by timestamp, newest first, because a smaller timestamp compares as
 * greater. Example: (200, 100) gives -1, so 200 sorts ahead. One shared instance is created
 * lazily.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.adapter.BookmarkItem;

import java.util.Comparator;

public final class BrowserComparator implements Comparator {
    private static BrowserComparator instance;

    @Override
    public final int compare(Object obj1, Object obj2) {
        BookmarkItem item1 = (BookmarkItem) obj1;
        BookmarkItem item2 = (BookmarkItem) obj2;

        int ret = 0;
        if (item1.timestamp < item2.timestamp) {
            ret = 1;
        } else if (item1.timestamp > item2.timestamp) {
            ret = -1;
        }

        return ret;
    }

    public static BrowserComparator getInstance() {
        if (null == instance) {
            instance = new BrowserComparator();
        }

        return instance;
    }
}
