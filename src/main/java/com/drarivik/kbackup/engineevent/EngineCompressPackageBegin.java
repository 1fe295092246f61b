/*
 * Marks the start of compressing one package by name; state starts at 0 because no constructor
 * sets it.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

public class EngineCompressPackageBegin extends EngineEventBase {

	private String packageName = null;

	public EngineCompressPackageBegin(Parcel source) {
		super(source);
		this.packageName = source.readString();
	}

	public EngineCompressPackageBegin(String packageName) {

		super();

		this.eventType = COMPRESS_PACKAGE_BEGIN_EVENT;
		this.packageName = packageName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The name follows the base type and state, matching the single readString in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(this.packageName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getPackageName() {
		return packageName;
	}
}
