/*
 * Null-tolerant collection helpers in which null and empty inputs are treated alike.
 */
package com.drarivik.kbackup.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {
    public static boolean isCollectionEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
    
    public static boolean isMapEmpty(final Map<?, ?> map) {
        return map == null || map.isEmpty() || map.keySet() == null || map.keySet().isEmpty();
    }
    
    public static Object firstElement(final Collection<?> list) {
        Object o = null;
        if (!isCollectionEmpty(list)) {
            final Iterator<?> iterator = list.iterator();
            if (iterator.hasNext()) {
                o = iterator.next();
            }
        }
        return o;
    }
    
    public static <T> List<T> safeSubList(final List<T> list, final int start, int length) {
        // Null for a null or empty list, negative start or length, or start past the last index;
        // with five elements, start 5 gives null.
        if (isCollectionEmpty(list) || start < 0 || length < 0 || start > list.size() - 1) {
            return null;
        }
        if (length == -1) {
            length = list.size() - start;
        }
        List<T> subList;
        // Length past the end is clipped: five elements, start 3, length 10 gives subList(3, 5), a
        // view backed by list.
        if (length > list.size() - start) {
            subList = list.subList(start, list.size());
        }
        else {
            subList = list.subList(start, start + length);
        }
        return subList;
    }
}
