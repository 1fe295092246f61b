package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 备份结束
 */
public class EngineBackupEndEvent extends EngineEventBase {
	private int resultCode;

	public EngineBackupEndEvent(int resultCode) {
		super();
		this.eventType = BACKUP_END_EVENT;
		this.resultCode = resultCode;
	}

	public EngineBackupEndEvent(Parcel source) {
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
