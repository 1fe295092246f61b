package com.drarivik.kbackup.activity;

/**
 * Holds one named entry with a path and summary, and whether it is selected.
 */
public final class ListItem {
    public String name;
    public String path;
    public String summary;
    public boolean selected = false;
}
