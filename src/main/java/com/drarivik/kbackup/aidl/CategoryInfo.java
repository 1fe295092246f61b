package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one category of a backup or restore run: item counts, byte sizes and its state,
 * passed between processes as a Parcelable. The engine fills it in place.
 */
public class CategoryInfo implements Parcelable {

	public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
		@Override
		public CategoryInfo createFromParcel(Parcel source) {
			return new CategoryInfo(source);
		}

		@Override
		public CategoryInfo[] newArray(int size) {
			return new CategoryInfo[size];
		}
	};

	private long totalCount = 0;
	private long succeedCount = 0;
	private long failedCount = 0;
	private long succeedSize = 0;
	private long failedSize = 0;
	private int status = 0;

	public CategoryInfo() {
	}

	public CategoryInfo(Parcel in) {
		readFromParcel(in);
	}

	public final long getTotalCount() {
		return totalCount;
	}

	public final void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public final long getSucceedCount() {
		return succeedCount;
	}

	public final void setSucceedCount(long succeedCount) {
		this.succeedCount = succeedCount;
	}

	public final long getSuccessCount() {
		return succeedCount;
	}

	public final long getFailedCount() {
		return failedCount;
	}

	public final void setFailedCount(long failedCount) {
		this.failedCount = failedCount;
	}

	/**
	 * Items that were not done are counted as failed, so this is the failed count.
	 */
	public final long getSkippedCount() {
		return failedCount;
	}

	public final long getErrorCount() {
		return failedCount;
	}

	public final long getSucceedSize() {
		return succeedSize;
	}

	public final void setSucceedSize(long succeedSize) {
		this.succeedSize = succeedSize;
	}

	public final long getSuccessSize() {
		return succeedSize;
	}

	public final long getFailedSize() {
		return failedSize;
	}

	public final void setFailedSize(long failedSize) {
		this.failedSize = failedSize;
	}

	public final long getErrorSize() {
		return failedSize;
	}

	/**
	 * 0: nothing ran, 1: done, 2: running, 3: waiting.
	 */
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(totalCount);
		dest.writeLong(succeedCount);
		dest.writeLong(failedCount);
		dest.writeLong(succeedSize);
		dest.writeLong(failedSize);
		dest.writeInt(status);
	}

	/**
	 * Public so that a proxy can refill the caller's object from a reply, in writeToParcel's order.
	 */
	public final void readFromParcel(Parcel in) {
		totalCount = in.readLong();
		succeedCount = in.readLong();
		failedCount = in.readLong();
		succeedSize = in.readLong();
		failedSize = in.readLong();
		status = in.readInt();
	}
}
