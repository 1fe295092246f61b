/*
 * Receives per-picture events identified by mid: deletion, failure, a completed backup with its
 * Picture, and a backup result carrying a sync flag.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.aidl.Picture;

/**
 * 图片监听
 */
public interface PictureListener {
	public void onPictureDeleted(String mid);
	public void onPictureFailed(String mid);
	public void onPictureBackedUp(String mid, Picture pic);
	public void onPictureBackupResult(String mid, Picture pic, boolean sync);
}
