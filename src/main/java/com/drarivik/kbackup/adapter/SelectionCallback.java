package com.drarivik.kbackup.adapter;

/**
 * Host hook: exceedsLimit vetoes a selection change, reserveSpace gets accepted totals.
 */
public interface SelectionCallback {

    void reserveSpace(long spent);

    /**
     * @return true if the selection has to be rolled back
     */
    boolean exceedsLimit(long size);

}
