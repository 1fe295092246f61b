/*
 * Pairs a date with a picture list. PictureGridAdapter casts each group to this type and formats
 * the date as the header text.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

import java.util.List;

public final class DatedPictureGroup extends PictureGroup2 {
    public long date;
    
    public DatedPictureGroup(long date,List<Picture> list)
    {
        super(list);
        this.date = date;
    }
}
