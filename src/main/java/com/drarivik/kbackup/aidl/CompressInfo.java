/*
 * Holds three longs (a count, a compressed size and a total size) and carries them across a Binder
 * boundary. writeToParcel writes them in field order, and CREATOR rebuilds an instance through the
 * Parcel constructor, which reads them back in that same order.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How many pictures of a folder can be compressed, their total size and the bytes compressing
 * them would save, passed between processes as a Parcelable.
 */
public class CompressInfo implements Parcelable {

	/**
	 * The platform calls CREATOR to unmarshal; newArray only allocates empty slots for the caller
	 * to fill.
	 */
	public static final Parcelable.Creator<CompressInfo> CREATOR = new Parcelable.Creator<CompressInfo>() {
		@Override
		public CompressInfo createFromParcel(Parcel source) {
			return new CompressInfo(source);
		}

		@Override
		public CompressInfo[] newArray(int size) {
			return new CompressInfo[size];
		}
	};

	private long count;
	private long compressedSize;
	private long totalSize;

	public CompressInfo(long count, long compressedSize, long totalSize) {
		this.count = count;
		this.compressedSize = compressedSize;
		this.totalSize = totalSize;
	}

	public CompressInfo(Parcel in) {
		readFromParcel(in);
	}

	public final long getCount() {
		return count;
	}

	public final void setCount(long count) {
		this.count = count;
	}

	/**
	 * The bytes that compressing would save.
	 */
	public final long getCompressedSize() {
		return compressedSize;
	}

	public final void setCompressedSize(long compressedSize) {
		this.compressedSize = compressedSize;
	}

	/**
	 * getSavedSize, getCompressibleSize and getSize all return compressedSize, so they always
	 * agree with getCompressedSize.
	 */
	public final long getSavedSize() {
		return compressedSize;
	}

	public final long getCompressibleSize() {
		return compressedSize;
	}

	public final long getSize() {
		return compressedSize;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final long getOriginalSize() {
		return totalSize;
	}

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel depends on this exact order, so any reordered or added field must change
		// both methods together.
		dest.writeLong(count);
		dest.writeLong(compressedSize);
		dest.writeLong(totalSize);
	}

	public final void readFromParcel(Parcel in) {
		count = in.readLong();
		compressedSize = in.readLong();
		totalSize = in.readLong();
	}
}
