/*
 * Marks the start of a cloud delete as a parcelable event tagged CLOUDDELETE_BEGIN_EVENT; it has
 * no fields of its own, so parceling moves only the base fields.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 云端删除开始
 */
public class EngineCloudDeleteBeginEvent extends EngineEventBase {
	public EngineCloudDeleteBeginEvent() {
		super();
		this.eventType = CLOUDDELETE_BEGIN_EVENT;
	}

	public EngineCloudDeleteBeginEvent(Parcel source) {
		super(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
