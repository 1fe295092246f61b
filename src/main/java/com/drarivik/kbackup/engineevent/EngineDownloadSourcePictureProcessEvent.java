/*
 * Carries the progress of downloading one source picture as an engine event that can be sent
 * through a Parcel. The first constructor builds it with the download-progress type. The Parcel
 * constructor rebuilds it after the base fields are read, and writeToParcel writes the same three
 * longs in the same order.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 下载源图进度
 */
public class EngineDownloadSourcePictureProcessEvent extends EngineEventBase {
	private long pictureId;
	private long totalSize;
	private long downloadedSize;

	/**
	 * Sets eventType after super(), so the download-progress type replaces whatever the base
	 * constructor left there.
	 */
	public EngineDownloadSourcePictureProcessEvent(long pictureId, long totalSize, long downloadedSize) {
		super();
		this.eventType = DOWNLOAD_SOURCE_PICTURE_PROCESS_EVENT;
		this.pictureId = pictureId;
		this.totalSize = totalSize;
		this.downloadedSize = downloadedSize;
	}

	/**
	 * Reads the three longs in the order writeToParcel wrote them. All three are longs, so
	 * reordering only one side would not fail but would silently swap values.
	 */
	public EngineDownloadSourcePictureProcessEvent(Parcel source) {
		super(source);
		this.pictureId = source.readLong();
		this.totalSize = source.readLong();
		this.downloadedSize = source.readLong();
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
		dest.writeLong(totalSize);
		dest.writeLong(downloadedSize);
	}

	public final long getPictureId() {
		return pictureId;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final long getDownloadedSize() {
		return downloadedSize;
	}
}
