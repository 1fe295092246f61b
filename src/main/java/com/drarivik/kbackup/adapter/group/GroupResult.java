/*
 * Counts and flags filled in by the collectors. Both flags start true and are only ever cleared.
 */
package com.drarivik.kbackup.adapter.group;

public final class GroupResult {
    public int count            = 0;
    public int otherCount       = 0;
    public boolean allSelected  = true;
    public boolean noneSelected = true;

    protected GroupResult() {}
}
