/*
 * Describes one app's backup and restore rule: its identity, icon, flags, size limits, timestamps
 * and four maps keyed by String with Integer values. It moves between processes as a Parcelable.
 * The Parcel constructor and writeToParcel use the same field order, with booleans as single bytes
 * and maps passed through readHashMap and writeMap, so the two must change together or every later
 * field is misread. version is set only through setVersion, is read only by toString and is not
 * written to the Parcel, so a rebuilt copy holds 0. Getters and setters hand over map references
 * directly, so callers share the maps with the rule.
 */
package com.drarivik.kbackup.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PackageRule implements Parcelable {
	/**
	 * Creator the framework uses; createFromParcel calls the public Parcel constructor.
	 */
	public static final Parcelable.Creator<PackageRule> CREATOR = new Parcelable.Creator<PackageRule>() {
		public PackageRule createFromParcel(Parcel in) {
			return new PackageRule(in);
		}

		public PackageRule[] newArray(int size) {
			return new PackageRule[size];
		}
	};

	private String packageName;
	private String iconUrl;
	private String name;
	private String localIconPath;
	private boolean installed;
	/**
	 * Defaults to 3 for rules built with the no-argument constructor; the Parcel constructor
	 * replaces it with the parceled value.
	 */
	private int appType = 3;

	private String iconName;
	private int priority;
	private int minSize;
	private int maxSize;
	private boolean hidden;
	private boolean deleted;
	private int count;
	private int level;
	private String restoreFolder;
	private long lastBackupTime;
	private long lastRestoreTime;
	private int version;

	private HashMap<String, Integer> backupPaths;
	private HashMap<String, Integer> restoreMap;
	private HashMap<String, Integer> includePaths;
	private HashMap<String, Integer> excludePaths;
	private String path;
	private String restorePath;

	private boolean autoBackup;
	private boolean autoRestore;

	/**
	 * Repeats the field default, so a new rule starts with appType 3.
	 */
	public PackageRule() {
		appType = 3;
	}

	public PackageRule(Parcel in) {
		this.packageName = in.readString();
		this.iconUrl = in.readString();
		this.name = in.readString();
		this.localIconPath = in.readString();
		// Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
		this.installed = in.readByte() != 0;
		this.appType = in.readInt();
		this.level = in.readInt();
		this.backupPaths = new HashMap<String, Integer>();
		// readHashMap builds a new HashMap from the Parcel, so the rebuilt rule does not share map
		// instances with the object that was written.
		this.backupPaths = in.readHashMap(HashMap.class.getClassLoader());
		this.path = in.readString();
		this.restorePath = in.readString();
		this.autoBackup = in.readByte() != 0;
		this.autoRestore = in.readByte() != 0;
		this.count = in.readInt();
		// The maps are read in the order backupPaths, includePaths, restoreMap, excludePaths,
		// matching writeToParcel; because all four have the same type, swapping two of them would
		// silently exchange their contents instead of failing.
		this.includePaths = in.readHashMap(HashMap.class.getClassLoader());
		this.restoreMap = new HashMap<String, Integer>();
		this.restoreMap = in.readHashMap(HashMap.class.getClassLoader());
		this.restoreFolder = in.readString();
		this.iconName = in.readString();
		this.hidden = in.readByte() != 0;
		this.deleted = in.readByte() != 0;
		this.priority = in.readInt();
		this.lastBackupTime = in.readLong();
		this.lastRestoreTime = in.readLong();
		this.maxSize = in.readInt();
		this.minSize = in.readInt();
		this.excludePaths = in.readHashMap(HashMap.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order mirrors the Parcel constructor exactly; version is left out.
		out.writeString(this.packageName);
		out.writeString(this.iconUrl);
		out.writeString(this.name);
		out.writeString(this.localIconPath);
		out.writeByte((byte) (installed ? 1 : 0));
		out.writeInt(this.appType);
		out.writeInt(this.level);
		out.writeMap(this.backupPaths);
		out.writeString(this.path);
		out.writeString(this.restorePath);
		out.writeByte((byte) (autoBackup ? 1 : 0));
		out.writeByte((byte) (autoRestore ? 1 : 0));
		out.writeInt(this.count);
		out.writeMap(this.includePaths);
		out.writeMap(this.restoreMap);
		out.writeString(this.restoreFolder);
		out.writeString(this.iconName);
		out.writeByte((byte) (hidden ? 1 : 0));
		out.writeByte((byte) (deleted ? 1 : 0));
		out.writeInt(this.priority);
		out.writeLong(this.lastBackupTime);
		out.writeLong(this.lastRestoreTime);
		out.writeInt(this.maxSize);
		out.writeInt(this.minSize);
		out.writeMap(this.excludePaths);
	}

	/**
	 * Do not use this method
	 */
	@Deprecated
	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Returns the stored map itself, so changes a caller makes alter this rule; it is null until a
	 * map is set or read from a Parcel.
	 */
	public final HashMap<String, Integer> getBackupPaths() {
		return backupPaths;
	}

	public final void setBackupPaths(HashMap<String, Integer> backupPaths) {
		this.backupPaths = backupPaths;
	}

	public final String getRestorePath() {
		return restorePath;
	}

	public final void setRestorePath(String restorePath) {
		this.restorePath = restorePath;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Produces one line with a space before each key. backupPaths shows only its keys, in
		// HashMap iteration order, and shows "[ ]" when the map is null or empty; with keys "a"
		// and "b" the part reads " backupPaths=[ a b ]" or has the keys swapped.
		StringBuffer buffer = new StringBuffer();
		buffer.append(" version=").append(version);
		buffer.append(" packageName=").append(packageName);
		buffer.append(" backupPaths=[ ");
		if (backupPaths != null && backupPaths.size() > 0) {
			for (String key : backupPaths.keySet()) {
				buffer.append(key).append(" ");
			}
		}
		buffer.append("]");
		buffer.append(" restorePath=").append(restorePath);
		buffer.append(" iconUrl=").append(iconUrl);
		buffer.append(" name=").append(name);
		buffer.append(" path=").append(path);
		buffer.append(" localIconpath=").append(localIconPath);
		buffer.append(" isInstalled=").append(installed);
		buffer.append(" appType=").append(appType);
		return buffer.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getLocalIconPath() {
		return localIconPath;
	}

	public final void setLocalIconPath(String localIconPath) {
		this.localIconPath = localIconPath;
	}

	public final boolean isInstalled() {
		return installed;
	}

	public final void setInstalled(boolean installed) {
		this.installed = installed;
	}

	/**
	 * Stored only for toString; it has no getter and does not travel through the Parcel.
	 */
	public final void setVersion(int version) {
		this.version = version;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getAppType() {
		return appType;
	}

	public final void setAppType(int appType) {
		this.appType = appType;
	}

	public final boolean isAutoBackup() {
		return autoBackup;
	}

	public final void setAutoBackup(boolean autoBackup) {
		this.autoBackup = autoBackup;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final HashMap<String, Integer> getRestoreMap() {
		return restoreMap;
	}

	public final void setRestoreMap(HashMap<String, Integer> restoreMap) {
		this.restoreMap = restoreMap;
	}

	public final String getRestoreFolder() {
		return restoreFolder;
	}

	public final void setRestoreFolder(String restoreFolder) {
		this.restoreFolder = restoreFolder;
	}

	public final String getIconName() {
		return iconName;
	}

	public final void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final boolean isDeleted() {
		return deleted;
	}

	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public final int getPriority() {
		return priority;
	}

	public final long getLastBackupTime() {
		return lastBackupTime;
	}

	public final void setLastBackupTime(long lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}

	public final long getLastRestoreTime() {
		return lastRestoreTime;
	}

	public final void setLastRestoreTime(long lastRestoreTime) {
		this.lastRestoreTime = lastRestoreTime;
	}

	public final int getMaxSize() {
		return maxSize;
	}

	public final void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public final int getMinSize() {
		return minSize;
	}

	public final void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final boolean isAutoRestore() {
		return autoRestore;
	}

	public final void setAutoRestore(boolean autoRestore) {
		this.autoRestore = autoRestore;
	}

	public final HashMap<String, Integer> getExcludePaths() {
		return excludePaths;
	}

	public final void setExcludePaths(HashMap<String, Integer> excludePaths) {
		this.excludePaths = excludePaths;
	}

	public final HashMap<String, Integer> getIncludePaths() {
		return includePaths;
	}

	public final void setIncludePaths(HashMap<String, Integer> includePaths) {
		this.includePaths = includePaths;
	}
}
