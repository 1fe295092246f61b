/*
 * Groups a list of Video objects under an int id, with a time, a count and a done flag, and can be
 * parcelled, serialized and sorted. compareTo orders groups by ascending id. The Parcel
 * constructor and writeToParcel must agree on field order, and both place done before count.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class VideoGroup implements Parcelable, Serializable, Comparable {
	private int id;// id
	private List<Video> videos;// 同组视频
	private long time;// 时间戳
	private int count; // 数量
	private int done;

	public VideoGroup() {
	}

	/**
	 * Protected, so code outside the package and subclasses builds instances from a Parcel through
	 * CREATOR.
	 */
	protected VideoGroup(Parcel in) {
		this.id = in.readInt();
		// Uses Video's class loader so the elements stored by writeList can be recreated on this
		// side.
		this.videos = in.readArrayList(Video.class.getClassLoader());
		this.time = in.readLong();
		// done is read before count, matching writeToParcel rather than the order the fields are
		// declared in; swapping either side alone would exchange the two values.
		this.done = in.readInt();
		this.count = in.readInt();
	}

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final List<Video> getVideos() {
		return videos;
	}

	public final void setVideos(List<Video> videos) {
		this.videos = videos;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	/**
	 * Sorts by id ascending: id 3 against 5 gives -1, 5 against 5 gives 0, 7 against 5 gives 1. A
	 * null argument gives -1, and an argument of another type fails the cast with
	 * ClassCastException.
	 */
	public int compareTo(Object obj) {
		VideoGroup vGroup = (VideoGroup) obj;
		if (vGroup != null) {
			return this.id >= vGroup.id ? (this.id == vGroup.id ? 0 : 1) : -1;
		}
		return -1;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * done is an int flag where only the value 1 means done; markDone sets it, and the class has
	 * no method to clear it.
	 */
	public final boolean isDone() {
		return done == 1;
	}

	public final void markDone() {
		done = 1;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.id);
		parcel.writeList(this.videos);
		parcel.writeLong(this.time);
		parcel.writeInt(this.done);
		parcel.writeInt(this.count);
	}

	/**
	 * Public static CREATOR, which Android uses to rebuild groups from a Parcel.
	 */
	public static final Parcelable.Creator<VideoGroup> CREATOR = new Parcelable.Creator<VideoGroup>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		public VideoGroup createFromParcel(Parcel in) {
			return new VideoGroup(in);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		public VideoGroup[] newArray(int size) {
			return new VideoGroup[size];
		}
	};
}
