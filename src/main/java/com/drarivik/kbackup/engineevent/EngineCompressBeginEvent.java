/*
 * Marks the start of compression with bytes already processed and total bytes, both longs. The
 * constructor never sets state, so it starts at 0 and is still written to the Parcel by the base
 * class.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

public class EngineCompressBeginEvent extends EngineEventBase {
	protected long processedBytes = 0;
	protected long totalBytes = 0;

	public EngineCompressBeginEvent(long processedBytes, long totalBytes) {

		super();

		this.eventType = COMPRESS_BEGIN_EVENT;
		this.processedBytes = processedBytes;
		this.totalBytes = totalBytes;
	}

	public EngineCompressBeginEvent(Parcel source) {
		super(source);
		this.processedBytes = source.readLong();
		this.totalBytes = source.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Two longs follow the base int pair; the Parcel constructor reads them back in this same
		// order.
		super.writeToParcel(dest, flags);
		dest.writeLong(this.processedBytes);
		dest.writeLong(this.totalBytes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final long getProcessedBytes() {
		return processedBytes;
	}

	public final long getTotalBytes() {
		return totalBytes;
	}
}
