/*
 * Maps int keys to long values with two parallel arrays kept sorted by key, so lookups are binary
 * searches over the first size slots. put keeps the order by shifting the tail right to open a
 * slot, and grows both arrays together when they are full. keys, values and size must always
 * change together.
 */
package com.drarivik.common.utils;

public final class SparseLongArray implements Cloneable {

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return deepClone();
    }

    public SparseLongArray() {
        this(10);
    }

    public SparseLongArray(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = ArrayUtils.EMPTY_INTS;
            values = ArrayUtils.EMPTY_LONGS;
        } else {
            initialCapacity = ArrayUtils.idealByteArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new long[initialCapacity];
        }
        size = 0;
    }

    /**
     * Copies both arrays so the clone and the original don't share storage; if cloning fails, null
     * is returned.
     */
    private SparseLongArray deepClone() {
        SparseLongArray clone = null;
        try {
            clone = (SparseLongArray)super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException e) {
        }

        return clone;
    }

    public final long get(int key) {
        final int i = ArrayUtils.binarySearch(keys, size, key);
        // A missing key reads as 0, which can't be told apart from a stored 0.
        return i < 0 ? 0 : values[i];
    }

    public final void put(int key, long value) {
        final int i = ArrayUtils.binarySearch(keys, size, key);
        if (i >= 0) {
            values[i] = value;
        } else {
            // A negative search result is the complement of the insertion point: with keys [2, 5],
            // putting 4 gives ~1, so s is 1, key 5 moves to slot 2 and 4 goes into slot 1.
            final int s = ~i;
            if (size >= keys.length) {
                final int n = ArrayUtils.idealByteArraySize(size + 1);
                final int nk[] = new int[n];
                final long nv[] = new long[n];

                System.arraycopy(keys, 0, nk, 0, keys.length);
                System.arraycopy(values, 0, nv, 0, values.length);

                keys = nk;
                values = nv;
            }
            if (size - s != 0) {
                System.arraycopy(keys, s, keys, s + 1, size - s);
                System.arraycopy(values, s, values, s + 1, size - s);
            }
            keys[s] = key;
            values[s] = value;
            ++size;
        }
    }

    private int keys[];
    private long values[];
    private int size;
}
