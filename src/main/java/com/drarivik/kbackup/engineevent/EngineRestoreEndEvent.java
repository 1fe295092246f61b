package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 恢复结束
 */
public class EngineRestoreEndEvent extends EngineEventBase {
	private int resultCode;

	public EngineRestoreEndEvent(int resultCode) {
		super();
		this.eventType = RESTORE_END_EVENT;
		this.resultCode = resultCode;
	}

	public EngineRestoreEndEvent(Parcel source) {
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
