/*
 * Orders dictionary entries by title in ascending, case-sensitive String.compareTo order, so
 * "Zebra" sorts before "apple". The result is normalised to -1, 0 or 1.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.adapter.DictionaryItem2;

import java.util.Comparator;

public final class ItemNameComparator implements Comparator {

    private static ItemNameComparator instance;

    public static ItemNameComparator getInstance() {
        if (instance == null) {
            instance = new ItemNameComparator();
        }
        return instance;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        DictionaryItem2 o1 = (DictionaryItem2) obj;
        DictionaryItem2 o2 = (DictionaryItem2) obj2;
        return o1.title.compareTo(o2.title) < 0 ? -1 : o1.title
                .compareTo(o2.title) == 0 ? 0 : 1;
    }

}
