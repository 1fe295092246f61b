/*
 * Data holder for one completed-task row, filled by callers and read by CompletedTaskAdapter. type
 * chooses the icon path, count adds a title suffix for non-media types, direction chooses the
 * arrow, and size is in bytes.
 */
package com.drarivik.kbackup.tasklist;

import android.graphics.drawable.Drawable;

import com.drarivik.kbackup.adapter.DetailItem;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.Video;

public final class CompletedTaskItem extends DetailItem {
    public String title;
    public int type;
    public long size;
    public long totalSize;
    public int count;
    public String path;
    public long createTime;
    public String timeText;
    public int direction;
    public Picture picture;
    public Video video;
    public Music music;
    public Drawable icon;
}
