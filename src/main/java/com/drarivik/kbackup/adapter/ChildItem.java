/*
 * Data for one row. MusicDetailAdapter flips checked in place and adds up size across the
 * selection.
 */
package com.drarivik.kbackup.adapter;

public final class ChildItem {
    public long itemId = 0;
    public long size = 0;
    public String title = null;
    public String artist = null;
    public boolean checked = false;
}
