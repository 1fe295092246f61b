/*
 * Reports the end of restoring one category, with the counts and byte sizes of its items and of
 * its errors. The category travels in the inherited state field. The values round-trip through a
 * Parcel in the order errorCount, itemCount, itemSize, errorSize.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 恢复分类结束
 */
public class EngineRestoreCategoryEndEvent extends EngineEventBase {
	private int errorCount;
	private int itemCount;
	private long itemSize;
	private long errorSize;

	/**
	 * The state carries the category the event is about.
	 */
	public EngineRestoreCategoryEndEvent(int state, int errorCount, int itemCount, long itemSize, long errorSize) {
		super();
		this.eventType = CATEGORY_RESTORE_END_EVENT;
		this.state = state;
		this.errorCount = errorCount;
		this.itemCount = itemCount;
		this.itemSize = itemSize;
		this.errorSize = errorSize;
	}

	/**
	 * Two ints come before two longs, matching writeToParcel. errorCount and itemCount share a
	 * type, so swapping them on one side alone raises no error but exchanges their values.
	 */
	public EngineRestoreCategoryEndEvent(Parcel source) {
		super(source);
		this.errorCount = source.readInt();
		this.itemCount = source.readInt();
		this.itemSize = source.readLong();
		this.errorSize = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(errorCount);
		dest.writeInt(itemCount);
		dest.writeLong(itemSize);
		dest.writeLong(errorSize);
	}

	public final int getErrorCount() {
		return errorCount;
	}

	public final int getItemCount() {
		return itemCount;
	}

	public final long getItemSize() {
		return itemSize;
	}

	public final long getErrorSize() {
		return errorSize;
	}
}
