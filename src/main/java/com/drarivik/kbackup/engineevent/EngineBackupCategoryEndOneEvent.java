/*
 * Announces the end of one backup category with its name and an int result code, using the same
 * Parcel layout as the begin event except that the last field is an int.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 备份单项结束
 */
public class EngineBackupCategoryEndOneEvent extends EngineEventBase {
	private String categoryName;
	private int categoryResult;
	
	public final int getCategoryResult() {
		return categoryResult;
	}
	
	public EngineBackupCategoryEndOneEvent(int state, String categoryName, int categoryResult) {
		super();
		this.eventType = CATEGORY_BACKUP_END_ONE_EVENT;
		this.state = state;
		this.categoryName = categoryName;
		this.categoryResult = categoryResult;
	}
	
	public EngineBackupCategoryEndOneEvent(Parcel source) {
		super(source);
		this.categoryName = source.readString();
		this.categoryResult = source.readInt();
	}
	
	@Override
	public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Base fields go first so CREATOR can peek the type; the name and int result follow in the
    	// order the Parcel constructor reads them.
    	super.writeToParcel(dest, flags);
    	dest.writeString(categoryName);
    	dest.writeInt(categoryResult);
    }
	public final String getCategoryName() {
		return categoryName;
	}
	
}
