/*
 * Announces that a source picture download has begun, carrying only the picture id. When parceled,
 * the id is a single long written after the base fields and read back in the same place.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 下载源图开始
 */
public class EngineDownloadSourcePictureBeginEvent extends EngineEventBase {
	private long pictureId;

	public EngineDownloadSourcePictureBeginEvent(long pictureId) {
		super();
		this.eventType = DOWNLOAD_SOURCE_PICTURE_BEGIN_EVENT;
		this.pictureId = pictureId;
	}

	public EngineDownloadSourcePictureBeginEvent(Parcel source) {
		super(source);
		this.pictureId = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeLong(pictureId);
	}

	public final long getPictureId() {
		return pictureId;
	}
}
