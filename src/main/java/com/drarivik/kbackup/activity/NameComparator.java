/*
 * Orders ListItems by name. Empty names go last, names starting with an ASCII letter come before
 * all other names, and names in the same group compare by Chinese collation.
 */
package com.drarivik.kbackup.activity;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class NameComparator implements Comparator {
    /**
     * Each comparator has its own Collator, and Collator instances are not thread-safe.
     */
    Collator collator = Collator.getInstance(Locale.CHINESE);

    @Override
    public final int compare(Object objA, Object objB) {
        String nameA = ((ListItem) objA).name;
        String nameB = ((ListItem) objB).name;
        boolean isNameABlank = TextUtils.isEmpty(nameA);
        boolean isNameBBlank = TextUtils.isEmpty(nameB);
        if (isNameABlank && !isNameBBlank) {
            return 1;
        }
        if (isNameBBlank && !isNameABlank) {
            return -1;
        }
        if (isNameABlank && isNameBBlank) {
            return 0;
        }
        // Names starting with a Latin letter sort before all others
        boolean isDigitA = isAsciiLetter(nameA.charAt(0));
        // For example, "apple" against "北京" returns -1, and with the arguments swapped the final
        // line returns 1.
        if (isDigitA || !isAsciiLetter(nameB.charAt(0))) {
            if (isDigitA && !isAsciiLetter(nameB.charAt(0))) {
                return -1;
            }
            return this.collator.getCollationKey(nameA).compareTo(this.collator.getCollationKey(nameB));
        }
        return 1;
    }

    private static boolean isAsciiLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }
}
