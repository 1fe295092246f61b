package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 恢复单项开始
 */
public class EngineRestoreCategoryBeginOneEvent extends EngineEventBase {
	private String key;

	/**
	 * The state carries the category the event is about.
	 */
	public EngineRestoreCategoryBeginOneEvent(int state, String key) {
		super();
		this.eventType = CATEGORY_RESTORE_BEGIN_ONE_EVENT;
		this.state = state;
		this.key = key;
	}

	public EngineRestoreCategoryBeginOneEvent(Parcel source) {
		super(source);
		this.key = source.readString();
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
	}

	public final String getKey() {
		return key;
	}
}
