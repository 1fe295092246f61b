/*
 * Shared empty arrays, a capacity rounding rule, and binary search over a sorted prefix.
 */
package com.drarivik.common.utils;

final class ArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Example: need 10 is 80 bytes; the first fit is 128 - 12 = 116, giving 14 entries.
     */
    public static int idealByteArraySize(int need) {
        int bytes = need * 8;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                return ((1 << i) - 12) / 8;
            }
        }
        return bytes / 8;
    }

    /**
     * The first size elements must be ascending. A miss returns ~insertionPoint, e.g. 6 in {2, 5,
     * 9} gives -3.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return lo ^ -1;
    }
}
