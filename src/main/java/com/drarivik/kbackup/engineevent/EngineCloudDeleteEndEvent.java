package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 云端删除结束
 */
public class EngineCloudDeleteEndEvent extends EngineEventBase {
	private int resultCode;

	public EngineCloudDeleteEndEvent(int resultCode) {
		super();
		this.eventType = CLOUDDELETE_END_EVENT;
		this.resultCode = resultCode;
	}

	public EngineCloudDeleteEndEvent(Parcel source) {
		super(source);
		this.resultCode = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(resultCode);
	}

	public final int getResultCode() {
		return resultCode;
	}
}
