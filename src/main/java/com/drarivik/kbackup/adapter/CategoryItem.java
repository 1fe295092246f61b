package com.drarivik.kbackup.adapter;

/**
 * One backup category in the cloud list: its counts on the phone and in the cloud, how much of it
 * is selected, and its state in the running task.
 */
public final class CategoryItem {
    public int category;
    public String name;
    public int iconRes;
    public boolean supported;
    public boolean checked;
    public int status;
    public int progress;
    public int totalCount;
    public int selectedCount;
    public int phoneCount;
    public int cloudCount;
    public long size;
    public long extraSize;
}
