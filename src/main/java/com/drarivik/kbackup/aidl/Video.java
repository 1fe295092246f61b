/*
 * Holds one video as a Parcelable that can cross process boundaries, built either from a
 * VideoDbItem or from a Parcel. The parcel layout is CMFile's fields followed by twelve fields in
 * a fixed order, and the Parcel constructor must read them in exactly writeToParcel's order.
 * Several accessors are second names for the same field, such as the select and check state, or
 * the create time and date. Setting one of those changes the other.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kbackup.backup.VideoDbItem;
import com.drarivik.kbackup.engine.TransferItem;
import com.drarivik.kbackup.model.CMFile;

/**
 * A video entry passed between processes as a Parcelable, copied from a VideoDbItem. In the
 * parcel, its own fields follow the CMFile fields.
 */
public class Video extends CMFile implements TransferItem {
	/**
	 * Rebuilds a Video from the layout that writeToParcel produced.
	 */
	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public final Video createFromParcel(Parcel in) {
			return new Video(in);
		}

		public final Video[] newArray(int size) {
			return new Video[size];
		}
	};

	private long id;
	private String title;
	private String md5;
	private String cloudKey;
	private String serverName;
	private String cloudDir;
	private String thumbnailName;
	private String thumbnailMd5;
	private String thumbnailPath;
	private long duration;
	private long dateTaken;
	/**
	 * This field is not copied from VideoDbItem, so a video built that way starts at 0 until
	 * setSelectState or setCheckState changes it.
	 */
	private int selectState;

	public Video() {
	}

	/**
	 * The id is the database id of the item (its cloud id), the CMFile fields take the local
	 * file, and the thumbnail fields the item's cloud thumbnail.
	 */
	public Video(VideoDbItem item) {
		// The id, which getName also returns as text, is taken from the item's cloud id.
		this.id = item.getCloudId();
		setFileId(item.getSystemId());
		setPath(item.getPath());
		setName(item.getName11());
		// The item's md5 is stored twice, as the CMFile hash and in the md5 field, so the two
		// start out equal.
		setHash(item.getMd5());
		setModifiedTime(item.getModifiedTime());
		setSize(item.getSize());
		this.title = item.getTitle();
		this.md5 = item.getMd5();
		this.cloudKey = item.getCloudUniqueKey();
		this.serverName = item.getCloudName();
		this.cloudDir = item.getCloudDir();
		this.thumbnailName = item.getCloudFileName();
		this.thumbnailMd5 = item.getUniqueToken();
		this.thumbnailPath = item.getLocalPath();
		this.duration = item.getDuration();
		this.dateTaken = item.getDateTaken();
	}

	/**
	 * Reads in writeToParcel's order, after CMFile's fields.
	 */
	protected Video(Parcel in) {
		// CMFile reads its own fields first, and the reads below continue from where it stopped.
		super(in);
		this.id = in.readLong();
		this.title = in.readString();
		this.md5 = in.readString();
		this.cloudKey = in.readString();
		this.serverName = in.readString();
		this.cloudDir = in.readString();
		this.thumbnailName = in.readString();
		this.thumbnailMd5 = in.readString();
		this.thumbnailPath = in.readString();
		this.duration = in.readLong();
		this.dateTaken = in.readLong();
		// selectState is the last value both when reading and when writing. A new field must be
		// added at the same position in both methods.
		this.selectState = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CMFile writes its fields first, so the Parcel constructor's super(in) finds them at the
		// start.
		super.writeToParcel(dest, flags);
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(md5);
		dest.writeString(cloudKey);
		dest.writeString(serverName);
		dest.writeString(cloudDir);
		dest.writeString(thumbnailName);
		dest.writeString(thumbnailMd5);
		dest.writeString(thumbnailPath);
		dest.writeLong(duration);
		dest.writeLong(dateTaken);
		dest.writeInt(selectState);
	}

	public final long getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	public final String getFileName() {
		return getName2();
	}

	public final String getServerName() {
		return serverName;
	}

	public final String getMd5() {
		return md5;
	}

	public final String getCloudKey() {
		return cloudKey;
	}

	public final String getThumbnailName() {
		return thumbnailName;
	}

	public final String getThumbnailMd5() {
		return thumbnailMd5;
	}

	public final void setThumbnailMd5(String thumbnailMd5) {
		this.thumbnailMd5 = thumbnailMd5;
	}

	public final String getThumbnailPath() {
		return thumbnailPath;
	}

	public final long getDuration() {
		return duration;
	}

	/**
	 * getCreateTime and getDate both return dateTaken.
	 */
	public final long getCreateTime() {
		return dateTaken;
	}

	public final long getDate() {
		return dateTaken;
	}

	public final long getModifiedDate() {
		// Returns 1000 times the CMFile modified time; for example, a stored 1500 becomes 1500000.
		return getModifiedTime() * 1000L;
	}

	public final String getUri() {
		return getPath();
	}

	/**
	 * 1 when selected, 0 otherwise.
	 */
	public final int getSelectState() {
		return selectState;
	}

	public final void setSelectState(int selectState) {
		this.selectState = selectState;
	}

	public final int getCheckState() {
		return selectState;
	}

	public final void setCheckState(int checkState) {
		this.selectState = checkState;
	}

	/**
	 * The same fallback keys as a picture: the local path, then the cloud key, then the cloud
	 * folder.
	 */
	public final String getHashValue() {
		// Returns the CMFile path, the same value getUri gives.
		return getPath();
	}

	public final String getParentName() {
		return cloudKey;
	}

	public final String getFolder() {
		return cloudDir;
	}

	@Override
	public final String getName() {
		// Overrides CMFile's name with the id as text, so an id of 42 gives "42". The file name is
		// reached through getFileName instead.
		return String.valueOf(id);
	}

	@Override
	public final long getSize() {
		return getSize2();
	}

	@Override
	public String toString() {
		// Returns the same text as getFileName, not the id that getName gives.
		return getName2();
	}
}
