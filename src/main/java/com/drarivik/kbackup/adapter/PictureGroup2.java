/*
 * Groups pictures for display together with a checked flag.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

import java.util.ArrayList;
import java.util.List;

public class PictureGroup2 {

    public List<Picture> pictures;

    public boolean checked;

    /**
     * @description 根据指定的一组图片初始化对象
     */
    public PictureGroup2(List<Picture> pics) {
        // The pictures are copied into a fresh ArrayList, so later changes to the caller's list do
        // not show here; a null argument throws NullPointerException from addAll.
        this.pictures = new ArrayList<Picture>();
        addPictures(pics);
    }

    /**
     * @param photos 要添加的图片
     */
    public final void addPictures(List<Picture> photos) {
        pictures.addAll(photos);
    }

}
