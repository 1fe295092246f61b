/*
 * One media entry, with optional picture, video or music data and a thumbnail, identified by its
 * group id and item id. equals and hashCode use only that pair, so two items with the same ids
 * match in sets and maps whatever their other fields hold. dateModified starts at -1.
 */
package com.drarivik.kbackup.tasklist;

import android.graphics.drawable.Drawable;

import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.Video;

public final class MediaItem {

	public int groupId;
	public long itemId;
	public int type;
	public String title;
	public long size;
	public String path;
	public boolean checked;
	public boolean hidden;
	
	public long dateModified;

	public long taskId;
	
	public Drawable thumbnail;

	public Picture picture;
	public Video video;
	public Music music;
	
	public long duration;
	
	public MediaItem(int groupId, long itemId) {
		this.dateModified = -1;
		
		this.groupId = groupId;
		this.itemId = itemId;
	}

	@Override
	public final boolean equals(final Object o) {
		boolean res = true;
		if (o == this) {
			return res;
		}

		if (o instanceof MediaItem) {
			final MediaItem temp = (MediaItem)o;
		    if (temp.groupId == groupId && temp.itemId == itemId) {
		    	return res;
		    }
		}
		
		res = false;
		return res;
	}

	@Override
	public final int hashCode() {
		// For example, groupId 2 and itemId 5 give 31*2 + 5 = 67. The XOR with itemId's upper 32
		// bits folds a long id into the int the same way Long.hashCode does.
		return 31 * groupId + (int) (itemId ^ (itemId >>> 32));
	}
}
