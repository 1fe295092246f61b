/*
 * Carries a backup's total size and item count as a parcelable engine event tagged
 * BACKUP_BEGIN_EVENT. Both fields are set once, either from the arguments or by reading a parcel
 * after the base fields.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 备份开始
 */
public class EngineBackupBeginEvent extends EngineEventBase {
	private long totalSize;
	private int totalCount;

	public EngineBackupBeginEvent(long totalSize, int totalCount) {
		super();
		this.eventType = BACKUP_BEGIN_EVENT;
		this.totalSize = totalSize;
		this.totalCount = totalCount;
	}

	public EngineBackupBeginEvent(Parcel source) {
		super(source);
		this.totalSize = source.readLong();
		this.totalCount = source.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeLong(totalSize);
		dest.writeInt(totalCount);
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final int getTotalCount() {
		return totalCount;
	}
}
