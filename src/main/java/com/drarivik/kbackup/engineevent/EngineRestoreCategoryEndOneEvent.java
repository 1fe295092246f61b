package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 恢复单项结束
 */
public class EngineRestoreCategoryEndOneEvent extends EngineEventBase {
	private String key;
	private int result;

	/**
	 * The state carries the category the event is about.
	 */
	public EngineRestoreCategoryEndOneEvent(int state, String key, int result) {
		super();
		this.eventType = CATEGORY_RESTORE_END_ONE_EVENT;
		this.state = state;
		this.key = key;
		this.result = result;
	}

	public EngineRestoreCategoryEndOneEvent(Parcel source) {
		super(source);
		this.key = source.readString();
		this.result = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(key);
		dest.writeInt(result);
	}

	public final String getKey() {
		return key;
	}

	public final int getResult() {
		return result;
	}
}
