/*
 * Reports progress on one item of a category backup as a parcelable event. It holds the item's
 * string key and three sizes, which are written after the base fields and read back in the same
 * order.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 备份分类单个文件的进度
 */
public class EngineBackupCategoryItemDetailEvent extends EngineEventBase {
	private String key;
	private long currentSize;
	private long totalSize;
	/**
	 * The sizes are neither checked nor derived here: an event built with sizes 4096, 8192 and
	 * 1024 returns exactly 4096, 8192 and 1024 from the three getters.
	 */
	private long deltaSize;

	/**
	 * The state carries the category the event is about.
	 */
	public EngineBackupCategoryItemDetailEvent(int state, String key, long currentSize, long totalSize, long deltaSize) {
		super();
		this.eventType = CATEGORY_BACKUP_ITEM_DETAIL_EVENT;
		this.state = state;
		this.key = key;
		this.currentSize = currentSize;
		this.totalSize = totalSize;
		this.deltaSize = deltaSize;
	}

	public EngineBackupCategoryItemDetailEvent(Parcel source) {
		super(source);
		// readString can return null, so a null key written by writeToParcel comes back as null
		// and getKey callers must allow for it.
		this.key = source.readString();
		this.currentSize = source.readLong();
		this.totalSize = source.readLong();
		this.deltaSize = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(key);
		dest.writeLong(currentSize);
		dest.writeLong(totalSize);
		dest.writeLong(deltaSize);
	}

	public final String getKey() {
		return key;
	}

	public final long getCurrentSize() {
		return currentSize;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final long getDeltaSize() {
		return deltaSize;
	}
}
