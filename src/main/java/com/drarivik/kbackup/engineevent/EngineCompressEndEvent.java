/*
 * Reports the outcome of a compression run as a parcelable event. It holds an int result code and
 * four longs: success and failure counts and compressed and compressible sizes, all set once by
 * either constructor.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 压缩结束
 */
public class EngineCompressEndEvent extends EngineEventBase {
	private int resultCode;
	/**
	 * Both counts are longs here, while the backup category events hold their counts as ints.
	 */
	private long successCount;
	private long failCount;
	private long compressedSize;
	private long compressibleSize;

	public EngineCompressEndEvent(int resultCode, long successCount, long failCount, long compressedSize, long compressibleSize) {
		super();
		this.eventType = COMPRESS_END_EVENT;
		this.resultCode = resultCode;
		this.successCount = successCount;
		this.failCount = failCount;
		this.compressedSize = compressedSize;
		this.compressibleSize = compressibleSize;
	}

	/**
	 * Reads one int and then four longs, the exact order writeToParcel writes them; reordering
	 * either side shifts every later value, for instance swapping the two sizes.
	 */
	public EngineCompressEndEvent(Parcel source) {
		super(source);
		this.resultCode = source.readInt();
		this.successCount = source.readLong();
		this.failCount = source.readLong();
		this.compressedSize = source.readLong();
		this.compressibleSize = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; the order after them must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(resultCode);
		dest.writeLong(successCount);
		dest.writeLong(failCount);
		dest.writeLong(compressedSize);
		dest.writeLong(compressibleSize);
	}

	public final int getResultCode() {
		return resultCode;
	}

	public final long getSuccessCount() {
		return successCount;
	}

	public final long getFailCount() {
		return failCount;
	}

	public final long getCompressedSize() {
		return compressedSize;
	}

	public final long getCompressibleSize() {
		return compressibleSize;
	}
}
