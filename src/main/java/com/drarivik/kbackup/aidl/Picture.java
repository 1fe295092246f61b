/*
 * Holds one image's metadata, backup state and stored file names, and travels between processes as
 * a Parcelable built on CMFile. It implements TransferItem through the getName and getSize
 * overrides. The Parcel constructor reads super first, then the same fields in the same order that
 * writeToParcel writes them, including the selection flag. The flag setters and tests manage bits
 * 0 and 1 of flags. The cached, big and file paths are built by joining KPictureDef.backupDir with
 * the matching stored name.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.TransferItem;
import com.drarivik.kbackup.model.CMFile;

import java.io.File;

public class Picture extends CMFile implements TransferItem {
	/**
	 * Creator the framework uses; createFromParcel calls the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
		public Picture createFromParcel(Parcel in) {
			return new Picture(in);
		}

		public Picture[] newArray(int size) {
			return new Picture[size];
		}
	};

	private String originalPath;
	private String fileName;
	private String thumbName;
	private String smallName;
	private String cachedName;
	private String hashKey;
	private String bigName;
	private String titleText;
	private long fileSize;
	private int type = 0;
	private String remark;
	private boolean backedUp;
	private boolean restored;
	/**
	 * Bit field: setFlagOne and isFlagOne handle bit 0, and setFlagTwo and isFlagTwo handle bit 1;
	 * setFlags replaces all bits at once.
	 */
	private int flags;
	private String folder;
	private String parentName;
	private int orientation;
	private long systemId;
	private int width;
	private int category;
	private long modifiedTime2;
	private String hashValue;
	private String thumbPath;
	private boolean selected;

	public Picture() {
		type = 0;
		modifiedTime2 = 0;
		selected = false;
	}

	protected Picture(Parcel in) {
		// CMFile's fields come first in the Parcel, matching the super.writeToParcel call at the
		// start of writeToParcel.
		super(in);
		type = 0;
		modifiedTime2 = 0;
		selected = false;
		this.originalPath = in.readString();
		this.fileName = in.readString();
		this.thumbName = in.readString();
		this.smallName = in.readString();
		this.cachedName = in.readString();
		this.hashKey = in.readString();
		this.bigName = in.readString();
		this.titleText = in.readString();
		this.fileSize = in.readLong();
		this.type = in.readInt();
		this.remark = in.readString();
		// backedUp and restored count as true only for the value 1, while selected below treats
		// any non-zero int as true; writeToParcel writes only 0 or 1, so both rules agree on its
		// output.
		this.backedUp = in.readInt() == 1;
		this.restored = in.readInt() == 1;
		this.flags = in.readInt();
		this.folder = in.readString();
		this.parentName = in.readString();
		this.orientation = in.readInt();
		this.systemId = in.readLong();
		this.width = in.readInt();
		this.category = in.readInt();
		this.modifiedTime2 = in.readLong();
		this.hashValue = in.readString();
		this.thumbPath = in.readString();
		this.selected = in.readInt() == 0 ? false : true;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getThumbName() {
		return thumbName;
	}

	public final void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}

	public final String getSmallName() {
		return smallName;
	}

	public final void setSmallName(String smallName) {
		this.smallName = smallName;
	}

	public final String getCachedName() {
		return cachedName;
	}

	public final void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}

	public final String getHashKey() {
		return hashKey;
	}

	public final void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public final String getBigName() {
		return bigName;
	}

	public final void setBigName(String bigName) {
		this.bigName = bigName;
	}

	public final String getTitleText() {
		return titleText;
	}

	public final void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final boolean isBackedUp() {
		return backedUp;
	}

	public final void setBackedUp(boolean backedUp) {
		this.backedUp = backedUp;
	}

	public final boolean isRestored() {
		return restored;
	}

	public final void setRestored(boolean restored) {
		this.restored = restored;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Sets or clears bit 0 without touching the other bits; flags = 2 becomes 3 with true, and 3
	 * becomes 2 with false.
	 */
	public final void setFlagOne(boolean one) {
		if (one) {
			flags |= 1;
		} else {
			flags &= (~1);
		}
	}

	/**
	 * Works the same way on bit 1: flags = 1 becomes 3 with true and goes back to 1 with false.
	 */
	public final void setFlagTwo(boolean two) {
		if (two) {
			flags |= 2;
		} else {
			flags &= (~2);
		}
	}

	public final boolean isFlagOne() {
		return (flags & 1) > 0;
	}

	public final boolean isFlagTwo() {
		// With flags = 3 both tests give true; after setFlagTwo(false), flags is 1 and only
		// isFlagOne is true.
		return (flags & 2) > 0;
	}

	/**
	 * Joins KPictureDef.backupDir, the platform separator and the name. On Android the separator is
	 * "/", so "c.jpg" gives backupDir + "/c.jpg". A null name gives a path ending in "null".
	 */
	public final String getCachedPath() {
		return KPictureDef.backupDir + File.separator + cachedName;
	}

	public final String getBigPath() {
		// Same join as getCachedPath, using bigName.
		return KPictureDef.backupDir + File.separator + bigName;
	}

	public final String getFilePath() {
		// Same join, using fileName.
		return KPictureDef.backupDir + File.separator + fileName;
	}

	public final String getFolder() {
		return folder;
	}

	public final void setFolder(String folder) {
		this.folder = folder;
	}

	public final int getOrientation() {
		return orientation;
	}

	public final void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public final String getOriginalPath() {
		return originalPath;
	}

	public final void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public final String getParentName() {
		return parentName;
	}

	public final void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final long getSystemId() {
		return systemId;
	}

	public final void setSystemId(long systemId) {
		this.systemId = systemId;
	}

	public final int getCategory() {
		return category;
	}

	public final void setCategory(int category) {
		this.category = category;
	}

	public final boolean isCategoryOne() {
		// True only when category equals 1; 0 or any other value gives false.
		return category == 1;
	}

	public final String getHashValue() {
		return hashValue;
	}

	public final void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final String getThumbPath() {
		return thumbPath;
	}

	public final void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public final long getModifiedTime2() {
		return modifiedTime2;
	}

	public final void setModifiedTime2(long modifiedTime2) {
		this.modifiedTime2 = modifiedTime2;
	}

	@Override
	public String toString() {
		// Prints only the inherited getName2(), not the parceled fields.
		return getName2();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// this.flags below is the bit field; the flags parameter is the Parcel write-flag value,
		// which is passed on to the superclass.
		super.writeToParcel(dest, flags);
		dest.writeString(this.originalPath);
		dest.writeString(this.fileName);
		dest.writeString(this.thumbName);
		dest.writeString(this.smallName);
		dest.writeString(this.cachedName);
		dest.writeString(this.hashKey);
		dest.writeString(this.bigName);
		dest.writeString(this.titleText);
		dest.writeLong(this.fileSize);
		dest.writeInt(this.type);
		dest.writeString(this.remark);
		dest.writeInt(this.backedUp ? 1 : 0);
		dest.writeInt(this.restored ? 1 : 0);
		dest.writeInt(this.flags);
		dest.writeString(this.folder);
		dest.writeString(this.parentName);
		dest.writeInt(this.orientation);
		dest.writeLong(this.systemId);
		dest.writeInt(this.width);
		dest.writeInt(this.category);
		dest.writeLong(this.modifiedTime2);
		dest.writeString(this.hashValue);
		dest.writeString(this.thumbPath);
		dest.writeInt(this.selected ? 1 : 0);
	}

	@Override
	public final String getName() {
		return String.valueOf(getFileId());
	}

	@Override
	public final long getSize() {
		return fileSize;
	}
}
