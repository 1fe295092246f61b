/*
 * Callback that receives a checked count and a picture.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

public interface OnPictureCheckedListener {
    public void onPictureChecked(int checkCount, Picture checkPicture);
}
