/*
 * Announces the start of one backup category with its name and a total count stored as a long, and
 * passes itself through an Android Parcel.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 备份单项开始
 */
public class EngineBackupCategoryBeginOneEvent extends EngineEventBase {
	private String categoryName;
	private long categoryTotal;
	
	public EngineBackupCategoryBeginOneEvent(int state, String categoryName, long categoryTotal) {
		super();
		this.eventType = CATEGORY_BACKUP_BEGIN_ONE_EVENT;
		this.state = state;
		this.categoryName = categoryName;
		this.categoryTotal = categoryTotal;
	}
	
	public EngineBackupCategoryBeginOneEvent(Parcel source) {
		super(source);
		this.categoryName = source.readString();
		this.categoryTotal = source.readLong();
	}
	
	@Override
	public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// Order must match the Parcel constructor: base type and state, then name, then the long
    	// total; swapping them would misread every later field.
    	dest.writeString(categoryName);
    	dest.writeLong(categoryTotal);
    }
	public final String getCategoryName() {
		return categoryName;
	}
	public final long getCategoryTotal() {
		return categoryTotal;
	}
	
}
