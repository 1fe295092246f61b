/*
 * Marks the end of compressing one picture with its path, a success flag, the elapsed time and the
 * Picture. The flag travels as an int, and the Parcel order is path, flag, time, then the Picture.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

import com.drarivik.kbackup.aidl.Picture;

public class EngineCompressPictureEnd extends EngineEventBase {

	private String picturePath = null;
	private int success = 0;
	private long elapsedTime = 0;
	private Picture picture = null;

	public EngineCompressPictureEnd(Parcel source) {
		super(source);
		this.picturePath = source.readString();
		this.success = source.readInt();
		this.elapsedTime = source.readLong();
		this.picture = source.readParcelable(Picture.class.getClassLoader());
	}

	public EngineCompressPictureEnd(String path, Picture picture, boolean success,
			long elapsedTime) {

		super();

		this.eventType = COMPRESS_PICTURE_END_EVENT;
		this.picturePath = path;
		// The boolean is stored as 1 or 0 so it can be written with writeInt; true becomes 1,
		// false becomes 0.
		this.success = success ? 1 : 0;
		this.elapsedTime = elapsedTime;
		this.picture = picture;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.picturePath);
		dest.writeInt(this.success);
		dest.writeLong(this.elapsedTime);
		dest.writeParcelable(picture, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getPicturePath() {
		return picturePath;
	}

	public final Picture getPicture() {
		return picture;
	}

	public final boolean isSuccess() {
		// Only the value 1 counts as success, so any other int read from a Parcel gives false.
		return success == 1 ? true : false;
	}

	public final long getElapsedTime() {
		return elapsedTime;
	}
}
