package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 恢复单项的进度
 */
public class EngineRestoreCategoryItemOneEvent extends EngineEventBase {
	private String key;
	private long currentSize;
	private long totalSize;

	/**
	 * The state carries the category the event is about.
	 */
	public EngineRestoreCategoryItemOneEvent(int state, String key, long currentSize, long totalSize) {
		super();
		this.eventType = CATEGORY_RESTORE_ONE_ITEM_EVENT;
		this.state = state;
		this.key = key;
		this.currentSize = currentSize;
		this.totalSize = totalSize;
	}

	public EngineRestoreCategoryItemOneEvent(Parcel source) {
		super(source);
		this.key = source.readString();
		this.currentSize = source.readLong();
		this.totalSize = source.readLong();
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
}
