/*
 * Reports backup progress within a category as a done count and a total count, both ints, written
 * after the base type and state.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**备份备份单项的进度
 *
 */
public class EngineBackupCategoryItemEvent extends EngineEventBase {

	/**
	 * Both default to 0, but each constructor overwrites them; nothing here checks that done stays
	 * at or below total.
	 */
	protected int done = 0, total = 0;

	public EngineBackupCategoryItemEvent(int state, int done, int total) {
		super();
		this.eventType = CATEGORY_BACKUP_ITEM_EVENT;
		this.state = state;
		this.done = done;
		this.total = total;
	}

	public EngineBackupCategoryItemEvent(Parcel source) {
		super(source);
		this.done = source.readInt();
		this.total = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(done);
		dest.writeInt(total);
	}
	
	public final int getDone() {
		return done;
	}
	
	public final int getTotal() {
		return total;
	}
}
