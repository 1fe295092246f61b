/*
 * Reports restore progress within a category as restored and total int counts, mirroring the
 * backup progress event with its own type value.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 
 * 恢复中的单项进度事件
 *
 *
 */
public class EngineRestoreCategoryItemEvent extends EngineEventBase {
	
	protected int restored = 0, total = 0;

	public EngineRestoreCategoryItemEvent(int state, int restored, int total) {
		super();
		this.eventType = CATEGORY_RESTORE_ITEM_EVENT;
		this.state = state;
		this.restored = restored;
		this.total = total;
	}

	public EngineRestoreCategoryItemEvent(Parcel source) {
		super(source);
		this.restored = source.readInt();
		this.total = source.readInt();
	}
	
	public final int getRestored() {
		return restored;
	}

	public final int getTotal() {
		return total;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written after the base pair in the order the Parcel constructor reads them: restored,
		// then total.
		super.writeToParcel(dest, flags);
		dest.writeInt(restored);
		dest.writeInt(total);
	}
}
