/*
 * A PictureGroup2 that adds a title string; the picture list is passed to the superclass
 * constructor.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

import java.util.List;

public final class PictureGroup extends PictureGroup2 {
    public String title;

    public PictureGroup(String groupTitle, List<Picture> childs) {
        super(childs);
        this.title = groupTitle;
    }
}
