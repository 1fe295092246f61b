/*
 * Orders language groups, each a non-empty list of DictionaryItem2, by the extra field of the
 * first entry. The localised all-languages title always comes first, and the rest follow in
 * descending String order.
 */
package com.drarivik.kbackup.adapter.group;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.DictionaryItem2;

import java.util.Comparator;
import java.util.List;

public final class GroupComparator implements Comparator {

    private static GroupComparator instance;

    public static GroupComparator getInstance() {
        if (instance == null) {
            instance = new GroupComparator();
        }
        return instance;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        List<DictionaryItem2> list1 = (List<DictionaryItem2>) obj;
        List<DictionaryItem2> list2 = (List<DictionaryItem2>) obj2;
        String o1 = list1.get(0).extra;
        String o2 = list2.get(0).extra;
        // The all-languages match ignores case. Example: with extras "de" and "fr", compareTo is
        // negative, so 1 is returned and fr sorts before de.
        String allTitle = KBackupApplication.mContext
                .getString(R.string.all_lanuage);
        if (allTitle.equalsIgnoreCase(o1)) {
            return -1;
        }
        if (allTitle.equalsIgnoreCase(o2)) {
            return 1;
        }
        return o1.compareTo(o2) < 0 ? 1 : o1.compareTo(o2) > 0 ? -1 : 0;
    }

}
