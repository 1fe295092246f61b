/*
 * Marks the start of compressing one picture, carrying its path and a Picture object; state starts
 * at 0 since no constructor sets it.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

import com.drarivik.kbackup.aidl.Picture;

public class EngineCompressPictureBegin extends EngineEventBase {

	private String picturePath = null;
	private Picture picture = null;

	public EngineCompressPictureBegin(Parcel source) {
		super(source);
		this.picturePath = source.readString();
		// Picture is read last with its own class loader, because writeToParcel writes it after
		// the path via writeParcelable.
		this.picture = source.readParcelable(Picture.class.getClassLoader());
	}

	public EngineCompressPictureBegin(String path, Picture picture) {

		super();

		this.eventType = COMPRESS_PICTURE_BEGIN_EVENT;
		this.picturePath = path;
		this.picture = picture;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(picturePath);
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
}
