/*
 * Orders ChildItem objects by title using a Chinese-locale collator, shared through one lazily
 * created instance.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.adapter.ChildItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class CollatorComparator implements Comparator {
    private static CollatorComparator instance;
    Collator collator = Collator.getInstance(Locale.CHINESE);

    /**
     * Both arguments must be ChildItem, or the casts throw ClassCastException. Titles are compared
     * by collation key rather than by raw character codes.
     */
    public final int compare(Object arg0, Object arg1) {
        ChildItem item1 = (ChildItem) arg0;
        ChildItem item2 = (ChildItem) arg1;
        return this.collator.getCollationKey(item1.title).compareTo(this.collator.getCollationKey(item2.title));
    }

    private CollatorComparator() {
    }

    public static CollatorComparator getInstance() {
        if (instance == null) {
            instance = new CollatorComparator();
        }
        return instance;
    }
}
