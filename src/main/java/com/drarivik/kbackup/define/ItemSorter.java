/*
 * Sorts a ChildItem list in place by title with the shared Chinese-locale collator comparator.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.adapter.ChildItem;

import java.util.Collections;
import java.util.List;

public final class ItemSorter {
    public static void sortItems(List<ChildItem> list) {
        Collections.sort(list, CollatorComparator.getInstance());
    }
}
