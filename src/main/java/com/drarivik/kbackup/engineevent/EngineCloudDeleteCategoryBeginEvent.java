package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 云端删除分类开始
 */
public class EngineCloudDeleteCategoryBeginEvent extends EngineEventBase {
	private int totalCount;

	/**
	 * The state carries the category the event is about.
	 */
	public EngineCloudDeleteCategoryBeginEvent(int state, int totalCount) {
		super();
		this.eventType = CLOUDDELETE_CATEGORY_BEGIN_EVENT;
		this.state = state;
		this.totalCount = totalCount;
	}

	public EngineCloudDeleteCategoryBeginEvent(Parcel source) {
		super(source);
		this.totalCount = source.readInt();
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
	}

	public final int getTotalCount() {
		return totalCount;
	}
}
