/*
 * Carries one audio track's metadata and backup state between processes as a Parcelable built on
 * CMFile. It implements TransferItem through the getName and getSize overrides. The Parcel
 * constructor reads CMFile's part through super first and then this class's fields, in exactly the
 * order writeToParcel writes them, so a field added on one side must be added at the same position
 * on the other. The selection flag and the tag strings live only in memory and come back at their
 * defaults after a Parcel round trip.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kbackup.engine.TransferItem;
import com.drarivik.kbackup.model.CMFile;

public class Music extends CMFile implements TransferItem {
	/**
	 * Creator the framework uses to rebuild Music objects; createFromParcel hands the Parcel to
	 * the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
		public final Music createFromParcel(Parcel in) {
			return new Music(in);
		}

		public final Music[] newArray(int size) {
			return new Music[size];
		}
	};

	private String serverUniqueKey;
	private String md5;
	private String packageName;
	private long size2;
	private String serverName;
	private String title;
	private int duration;
	private String artist;
	private String composer;
	private int year;
	private String genre;
	private String album;
	private String uniqueKey;
	private long systemId;
	private String path2;
	private boolean backupCheck;
	private boolean restoreCheck;
	private int status2; // bit flags, see setFlagOne / setFlagTwo

	/**
	 * Neither the Parcel constructor nor writeToParcel touches this flag, so a copy rebuilt from a
	 * Parcel starts unselected.
	 */
	private boolean selected = false;
	/**
	 * The tags are set only through the setters below and are never written to the Parcel.
	 */
	private String tagOne;
	private String tagTwo;
	private String tagThree = null;
	private String tagFour = null;
	private String tagFive = null;

	public Music() {
	}

	/**
	 * Must read exactly what writeToParcel writes, type for type; reading a long where an int was
	 * written would shift every later field.
	 */
	protected Music(Parcel in) {
		super(in);
		serverUniqueKey = in.readString();
		md5 = in.readString();
		packageName = in.readString();
		size2 = in.readLong();
		serverName = in.readString();
		title = in.readString();
		duration = in.readInt();
		artist = in.readString();
		composer = in.readString();
		year = in.readInt();
		genre = in.readString();
		album = in.readString();
		uniqueKey = in.readString();
		systemId = in.readLong();
		path2 = in.readString();
		// Booleans travel as ints, and only the value 1 reads back as true, which matches the 1 or
		// 0 that writeToParcel writes.
		backupCheck = in.readInt() == 1;
		restoreCheck = in.readInt() == 1;
		status2 = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass writes its fields first because the Parcel constructor calls super(in)
		// before reading this class's fields.
		super.writeToParcel(dest, flags);
		dest.writeString(serverUniqueKey);
		dest.writeString(md5);
		dest.writeString(packageName);
		dest.writeLong(size2);
		dest.writeString(serverName);
		dest.writeString(title);
		dest.writeInt(duration);
		dest.writeString(artist);
		dest.writeString(composer);
		dest.writeInt(year);
		dest.writeString(genre);
		dest.writeString(album);
		dest.writeString(uniqueKey);
		dest.writeLong(systemId);
		dest.writeString(path2);
		dest.writeInt(backupCheck ? 1 : 0);
		dest.writeInt(restoreCheck ? 1 : 0);
		dest.writeInt(status2);
	}

	@Override
	public String toString() {
		// Builds a single-line, brace-wrapped dump with its keys in alphabetical order; null
		// strings print as "null". The category key shows the inherited getStatus(), while the
		// status key shows status2.
		StringBuilder str = new StringBuilder();

		str.append("{");
		str.append("album=").append(album).append(",");
		str.append("artist=").append(artist).append(",");
		str.append("backup_check=").append(backupCheck).append(",");
		str.append("category=").append(getStatus()).append(",");
		str.append("composer=").append(composer).append(",");
		str.append("create_time=").append(getModifiedTime()).append(",");
		str.append("duration=").append(duration).append(",");
		str.append("genre=").append(genre).append(",");
		str.append("id=").append(getFileId()).append(",");
		str.append("md5=").append(md5).append(",");
		str.append("modified_time=").append(getModifiedTime()).append(",");
		str.append("name=").append(getName2()).append(",");
		str.append("package_name=").append(packageName).append(",");
		str.append("parent_path=").append(getHash()).append(",");
		str.append("path=").append(path2).append(",");
		str.append("restore_check=").append(restoreCheck).append(",");
		str.append("server_name=").append(serverName).append(",");
		str.append("server_unique_key=").append(serverUniqueKey).append(",");
		str.append("size=").append(size2).append(",");
		str.append("status=").append(status2).append(",");
		str.append("system_id=").append(systemId).append(",");
		str.append("title=").append(title).append(",");
		str.append("unique_key=").append(uniqueKey).append(",");
		str.append("year=").append(year).append("}");

		return str.toString();
	}

	/**
	 * Sets or clears bit 0 of status2 and leaves the other bits unchanged; for example, status2 =
	 * 2 becomes 3 with true, and 3 becomes 2 with false.
	 */
	public final void setFlagOne(boolean one) {
		if (one) {
			status2 |= 1;
		} else {
			status2 &= (~1);
		}
	}

	/**
	 * Works the same way on bit 1 (value 2): status2 = 1 becomes 3 with true, and 3 goes back to 1
	 * with false.
	 */
	public final void setFlagTwo(boolean two) {
		if (two) {
			status2 |= 2;
		} else {
			status2 &= (~2);
		}
	}

	public final boolean isFlagOne() {
		// Tests only bit 0, so status2 = 2 gives false and 3 gives true.
		return (status2 & 1) > 0;
	}

	public final String getServerUniqueKey() {
		return serverUniqueKey;
	}

	public final void setServerUniqueKey(String serverUniqueKey) {
		this.serverUniqueKey = serverUniqueKey;
	}

	public final String getMd5() {
		return md5;
	}

	public final void setMd5(String md5) {
		this.md5 = md5;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final void setSize2(long size2) {
		this.size2 = size2;
	}

	public final String getServerName() {
		return serverName;
	}

	public final void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final String getArtist() {
		return artist;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	public final String getComposer() {
		return composer;
	}

	public final void setComposer(String composer) {
		this.composer = composer;
	}

	public final int getYear() {
		return year;
	}

	public final void setYear(int year) {
		this.year = year;
	}

	public final String getGenre() {
		return genre;
	}

	public final void setGenre(String genre) {
		this.genre = genre;
	}

	public final String getAlbum() {
		return album;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final String getUniqueKey() {
		return uniqueKey;
	}

	public final void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public final long getSystemId() {
		return systemId;
	}

	public final void setSystemId(long systemId) {
		this.systemId = systemId;
	}

	public final String getPath2() {
		return path2;
	}

	public final void setPath2(String path2) {
		this.path2 = path2;
	}

	public final boolean isBackupCheck() {
		return backupCheck;
	}

	public final void setBackupCheck(boolean backupCheck) {
		this.backupCheck = backupCheck;
	}

	public final boolean isRestoreCheck() {
		return restoreCheck;
	}

	public final void setRestoreCheck(boolean restoreCheck) {
		this.restoreCheck = restoreCheck;
	}

	public final int getStatus2() {
		return status2;
	}

	public final void setStatus2(int status2) {
		this.status2 = status2;
	}

	/**
	 * Plain concatenation with no separators added, so any separators must already be in baseDir
	 * and getHash(); "/b/" + "h/" + "s.mp3" gives "/b/h/s.mp3". A null part appears as "null".
	 */
	public final String resolveServerPath(String baseDir) {
		return baseDir + this.getHash() + serverName;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setTagOne(String tagOne) {
		this.tagOne = tagOne;
	}

	public final void setTagTwo(String tagTwo) {
		this.tagTwo = tagTwo;
	}

	public final void setTagThree(String tagThree) {
		this.tagThree = tagThree;
	}

	public final void setTagFour(String tagFour) {
		this.tagFour = tagFour;
	}

	@Override
	public final String getName() {
		return String.valueOf(getFileId());
	}

	@Override
	public final long getSize() {
		return size2;
	}

}
