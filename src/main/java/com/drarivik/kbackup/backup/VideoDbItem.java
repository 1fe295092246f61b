/*
 * Holds one video for cloud backup, pairing local media data (path, MediaStore id, size, timing,
 * resolution) with cloud data (directory, name, id, MD5). Setting the MD5 also fixes the thumbnail
 * file name. getLocalPath turns that name into a path, and prepareLocalFile fills the path from an
 * existing file, a MediaStore thumbnail or a newly generated one. toMap and fromJson move the
 * metadata to and from a short-keyed string form. getName reports the cloud id instead of the key
 * inherited from CloudItem.
 */
package com.drarivik.kbackup.backup;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.define.VideoDef;
import com.drarivik.kbackup.utils.BitmapUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoDbItem extends CloudItem {
	/**
	 * String fields start as empty strings, so their getters return "" rather than null until they
	 * are set.
	 */
	private String name = "";
	private String cloudName = "";
	private String cloudDir = "";
	private String cloudUniqueKey = "";
	private String path = "";
	private String md5 = "";
	private String tag = "";
	private String packageName = "";
	private String resolution = "";// 分辨率
	private String title = "";
	private String bucketDisplayName = "";
	private String mimeType = "";
	private String cloudFileName = "";
	private String uniqueToken = "";
	private long size;
	private long systemId;
	private long dateTaken;
	private long duration;// 时长
	private long modifiedTime;// 修改时间
	private long cloudId;
	private boolean cloudDeleted;
	private long cloudVersion;

	/**
	 * Reads the local name field, which is kept apart from the key that CloudItem returns through
	 * getKey and getName3.
	 */
	public String getName11() {
		return name;
	}

	public void setName9(String name9) {
		this.name = name9;
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	@Override
	public long getSize() {
		return size;
	}

	public String getMd5() {
		return md5;
	}

	/**
	 * Keeps cloudFileName in step with the MD5; this is the only place it is assigned. An MD5 of
	 * "abc" gives "abc1", while null or "" clears it to "", which makes prepareLocalFile return
	 * false at once.
	 */
	public void setMd5(String md52) {

		this.md5 = md52;
		if (TextUtils.isEmpty(md5)) {
			this.cloudFileName = "";
		} else {
			this.cloudFileName = md5 + "1";
		}
	}

	public String getCloudDir() {
		return cloudDir;
	}

	public void setCloudDir(String cloudDir) {
		this.cloudDir = cloudDir;
	}

	public String getPath() {
		return path;

	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getCloudUniqueKey() {
		return cloudUniqueKey;
	}

	public void setCloudUniqueKey(String cloudUniqueKey) {
		this.cloudUniqueKey = cloudUniqueKey;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the same size field as getSize.
	 */
	public long getFileSize() {
		return size;
	}

	public void setSize(long size9) {
		this.size = size9;
	}

	public long getSystemId() {
		return systemId;
	}

	public void setSystemId(long systemId) {
		this.systemId = systemId;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(long dateTake) {
		this.dateTaken = dateTake;
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getBucketDisplayName() {
		return bucketDisplayName;
	}

	public void setBucketDisplayName(String bucketDisplayName) {
		this.bucketDisplayName = bucketDisplayName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public boolean isCloudDeleted() {
		return cloudDeleted;
	}

	public void setCloudDeleted(boolean cloudDeleted) {
		this.cloudDeleted = cloudDeleted;
	}

	public void setCloudVersion(long cloudVersion) {
		this.cloudVersion = cloudVersion;
	}

	public String getUniqueToken() {
		return uniqueToken;
	}

	public void setUniqueToken(String uniqueToken) {
		this.uniqueToken = uniqueToken;
	}

	public String getCloudFileName() {
		return cloudFileName;
	}

	/**
	 * Thumbnail path under VideoDef.backupDir. With an empty cloudFileName this ends in the
	 * separator, so callers check emptiness first.
	 */
	public String getLocalPath() {

		return VideoDef.backupDir + File.separator + cloudFileName;
	}

	public long getCloudId() {
		return cloudId;
	}

	public void setCloudId(long cloudId) {
		this.cloudId = cloudId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns the cloud id in decimal, so cloudId 42 gives "42" and an unset id gives "0".
	 */
	@Override
	public String getName() {
		return String.valueOf(cloudId);
	}

	/**
	 * Returns true once a thumbnail exists at getLocalPath. It tries three sources in order: a
	 * file already there, a copy of the MediaStore thumbnail when systemId is positive, and a
	 * micro-size thumbnail generated from the video at path. Each step runs only if the earlier
	 * ones did not succeed; false means none did.
	 */
	public boolean prepareLocalFile() {
		if (TextUtils.isEmpty(cloudFileName)) {
			return false;
		}
		String localPath = getLocalPath();
		File targetFile = new File(localPath);
		if (targetFile.exists()) {
			return true;
		}
		if (systemId > 0) {
			File videoThumbnail = findThumbnailFile(systemId);
			if (videoThumbnail != null && videoThumbnail.exists()
					&& FileUtils.copyFile(videoThumbnail, targetFile)) {
				return true;
			}
		}
		if (!TextUtils.isEmpty(path)) {
			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			if (thumbnail != null && BitmapUtil.saveBitmap(thumbnail, localPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects rows where VIDEO_ID equals videoId (for example VIDEO_ID = 17) and returns a File
	 * for the DATA path of the first row only; no row or an empty path gives null. The finally
	 * block closes the cursor on every exit, including the early return.
	 */
	private static File findThumbnailFile(long videoId) {
		String[] thumb = new String[] { MediaStore.Video.Thumbnails.DATA };
		StringBuilder buf = new StringBuilder();
		Cursor cursor = null;

		buf.append(MediaStore.Video.Thumbnails.VIDEO_ID);
		buf.append(" = ");
		buf.append(videoId);
		try {
			cursor = KBackupApplication.mContext.getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb,
					buf.toString(), null, null);
			if (cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path)) {
					return new File(path);
				}
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Returns null when cloudDir or md5 is empty; md5 is checked but not put in the map. Numbers
	 * become decimal strings through concatenation, so a duration of 5000 is stored as "5000".
	 */
	public static Map<String, String> toMap(VideoDbItem item) {
		Map<String, String> vmap = new HashMap<String, String>();

		if (TextUtils.isEmpty(item.cloudDir)) {
			return null;
		}
		vmap.put("d", item.cloudDir);

		if (TextUtils.isEmpty(item.md5)) {
			return null;
		}

		vmap.put("mt", "" + item.modifiedTime);
		vmap.put("pk", item.packageName);
		vmap.put("dt", "" + item.dateTaken);
		vmap.put("dr", "" + item.duration);
		vmap.put("r", item.resolution);
		vmap.put("t", item.title);
		vmap.put("tk", item.uniqueToken);
		return vmap;
	}

	/**
	 * Needs every key from file_name through tk. A missing key, a value of the wrong type or
	 * malformed text throws JSONException, and the method then returns null instead of a partly
	 * filled item. md5 is not read, so cloudFileName stays "" on parsed items.
	 */
	public static VideoDbItem fromJson(String jsStr) {
		VideoDbItem item = new VideoDbItem();
		try {
			JSONObject res = new JSONObject(jsStr);
			item.cloudName = res.getString("file_name");
			item.cloudDir = res.getString("d");
			item.modifiedTime = res.getLong("mt");
			item.packageName = res.getString("pk");
			item.dateTaken = res.getLong("dt");
			item.duration = res.getLong("dr");
			item.resolution = res.getString("r");
			item.title = res.getString("t");
			item.uniqueToken = res.getString("tk");
		} catch (JSONException e) {
			item = null;
		}
		return item;

	}

	/**
	 * Leaves out tag, uniqueToken, cloudFileName, cloudId and the inherited CloudItem fields.
	 */
	@Override
	public String toString() {
		return "VideoDBItem [mName=" + name + ", mCloudName=" + cloudName
				+ ", mCloudDir=" + cloudDir + ", mCloudUniqueKey="
				+ cloudUniqueKey + ", mPath=" + path + ", mSize=" + size
				+ ", mMD5=" + md5 + ", mModifiedTime=" + modifiedTime
				+ ", mPackageName=" + packageName + ", mSystemId=" + systemId
				+ ", mDateTaken=" + dateTaken + ", mDuration=" + duration
				+ ", mResolution=" + resolution + ", mTitle=" + title
				+ ", mBucketDisplayName=" + bucketDisplayName + ", mMimeType="
				+ mimeType + ", mIsCloudDeleted=" + cloudDeleted
				+ ", mCloudVersion=" + cloudVersion + "]";
	}
}
