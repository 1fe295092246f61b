/*
 * Orders ContactItem objects for display. Favorites come first, then contacts with a name before
 * those without, then names starting with an ASCII letter before all others, and within each class
 * names follow a Chinese-locale Collator. One shared instance is handed out by getInstance.
 */
package com.drarivik.kbackup.adapter.group;

import android.text.TextUtils;

import com.drarivik.kbackup.adapter.ContactItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class ContactNameComparator implements Comparator {

    /**
     * Shared by every compare call through the single instance; collation keys for both names are
     * built afresh on each comparison.
     */
    Collator collator = Collator.getInstance(java.util.Locale.CHINESE);

    private static ContactNameComparator instance;

    private static int sortMode;

    public static ContactNameComparator getInstance(int mode) {
        // sortMode is set to 0 on every call, so compare always takes the name-ordering branch.
        sortMode = 0;
        if (instance == null) {
            instance = new ContactNameComparator();
        }
        return instance;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        ContactItem o1 = (ContactItem) obj;
        ContactItem o2 = (ContactItem) obj2;
        if (0 == sortMode) {
            boolean favorite1 = o1.favorite;
            boolean favorite2 = o2.favorite;
            if (!favorite1 && favorite2) {
                return 1;
            }
            if (favorite1 && !favorite2) {
                return -1;
            }
            String name1 = o1.name;
            String name2 = o2.name;
            boolean isEmpty1 = TextUtils.isEmpty(name1);
            boolean isEmpty2 = TextUtils.isEmpty(name2);
            // 名字为空的排在后面
            if (isEmpty1 && !isEmpty2)
                return 1;
            else if (isEmpty2 && !isEmpty1)
                return -1;
            else if (isEmpty1 && isEmpty2)
                return 0;
            // Example: "Bob" against "张三" returns -1 below, so Bob comes first whatever the
            // collator says. Two Latin-initial or two other names fall through to the collator.
            boolean type1 = false;
            // 首字符为英文的排在前面
            if (name1.charAt(0) >= 'a' && name1.charAt(0) <= 'z'
                    || name1.charAt(0) >= 'A' && name1.charAt(0) <= 'Z') {
                type1 = true;
            }
            boolean type2 = false;
            if (name2.charAt(0) >= 'a' && name2.charAt(0) <= 'z'
                    || name2.charAt(0) >= 'A' && name2.charAt(0) <= 'Z') {
                type2 = true;
            }
            if (!type1 && type2)
                return 1;
            else if (type1 && !type2)
                return -1;
            else {
                // 按中文排序规则比较
                return collator.getCollationKey(name1).compareTo(
                        collator.getCollationKey(name2));
            }
        } else {
            // 排序方式未定义
            return 0;
        }
    }

}
