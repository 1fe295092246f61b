/*
 * Mutable state for one group in MusicDetailAdapter. The adapter rewrites checked, selectedCount
 * and selectedSize in place whenever a group or row check changes.
 */
package com.drarivik.kbackup.adapter;

import android.graphics.drawable.Drawable;

public final class GroupItem {
    public long groupId = 0;
    public String path = null;
    public String name = null;
    public Drawable icon = null;
    public boolean checked = false;
    public boolean selectable = false;
    public int childCount = 0;
    public int selectedCount = 0; // 组下选中项个数
    public long selectedSize = 0; // 组下选中项加总大小
}
