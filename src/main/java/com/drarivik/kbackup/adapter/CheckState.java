/*
 * Picture selection state: a status plus two sets, one of checked and one of cancelled pictures.
 * What the sets mean depends on the status, and both start empty.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.adapter.BasePictureDetailAdapter.CheckStatus;
import com.drarivik.kbackup.aidl.Picture;

import java.util.HashSet;
import java.util.Set;

public final class CheckState {
    public CheckStatus status;
    public Set<Picture> checkPictures;
    public Set<Picture> cancelPictures;

    public CheckState() {
        checkPictures = new HashSet<Picture>();
        cancelPictures = new HashSet<Picture>();
    }

}
