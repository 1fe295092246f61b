package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result handed to the engine callback with a backup, restore or delete outcome. It carries no
 * fields of its own yet; the parcel holds nothing beyond the presence flag the caller writes.
 */
public class ResultInfo implements Parcelable {

	public static final Parcelable.Creator<ResultInfo> CREATOR = new Parcelable.Creator<ResultInfo>() {
		@Override
		public ResultInfo createFromParcel(Parcel source) {
			return new ResultInfo(source);
		}

		@Override
		public ResultInfo[] newArray(int size) {
			return new ResultInfo[size];
		}
	};

	public ResultInfo() {
	}

	public ResultInfo(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
