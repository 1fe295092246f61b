/*
 * Marks the end of downloading source pictures with a picture count and an elapsed time; state
 * starts at 0 because no constructor sets it.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

public class EngineDownloadSourcePictureEndEvent extends EngineEventBase {
	
	protected int pictureCount = 0;
	private long elapsedTime = 0;
	
	/**
	 * Parameters come as time then count, but the Parcel holds count first, then time; only
	 * writeToParcel and the Parcel constructor need to agree on that order.
	 */
	public EngineDownloadSourcePictureEndEvent(long elapsedTime, int pictureCount) {
		super();
		this.eventType = DOWNLOAD_SOURCE_PICTURE_END_EVENT;
		this.pictureCount = pictureCount;
		this.elapsedTime = elapsedTime;
	}

	public EngineDownloadSourcePictureEndEvent(Parcel source) {
		super(source);
		this.pictureCount = source.readInt();
		this.elapsedTime = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(pictureCount);
		dest.writeLong(elapsedTime);
	}
	
	public final int getPictureCount(){
		return pictureCount;
	}

	public final long getElapsedTime() {
		return elapsedTime;
	}

}
