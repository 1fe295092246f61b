/*
 * Fallback selection of video ids and their total size.
 */
package com.drarivik.kbackup.videomove;

public final class VideoSelection {
	public long[] selectedIds;
	public long selectedSize;
}
