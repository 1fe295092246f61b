package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 云端删除分类结束
 */
public class EngineCloudDeleteCategoryEndEvent extends EngineEventBase {
	private int totalCount;
	private int failCount;

	/**
	 * The state carries the category the event is about.
	 */
	public EngineCloudDeleteCategoryEndEvent(int state, int totalCount, int failCount) {
		super();
		this.eventType = CLOUDDELETE_CATEGORY_END_EVENT;
		this.state = state;
		this.totalCount = totalCount;
		this.failCount = failCount;
	}

	public EngineCloudDeleteCategoryEndEvent(Parcel source) {
		super(source);
		this.totalCount = source.readInt();
		this.failCount = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(totalCount);
		dest.writeInt(failCount);
	}

	public final int getTotalCount() {
		return totalCount;
	}

	public final int getFailCount() {
		return failCount;
	}
}
