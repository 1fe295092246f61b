/*
 * Scans the MediaStore picture, video and audio tables, groups rows into MediaBucket tallies and
 * sends one cmb_media_info event with totals in KB, per-group strings and device build data.
 * reportMediaInfo runs only while the AppConfig picture state is unset, then sets it. Pictures and
 * videos are grouped by bucket display name and audio by MIME type. The three scans add into
 * shared totals and maps, which reportMediaInfo clears first. The directory list built at
 * construction is used only to decide which videos count as valid.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.utils.StoragePathFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaInfoc {
	/**
	 * Created eagerly, so the constructor reads KBackupApplication.mContext and the storage paths
	 * when the class first loads.
	 */
	public static MediaInfoc instance = new MediaInfoc();

	private Context context = null;

	/**
	 * Storage roots, each ending in a separator, passed to VideoManager.getRelativeFolder; a video
	 * for which that returns an empty name is not counted as valid.
	 */
	private List<String> directories = null;
	private StoragePathFinder storageFinder = null;

	Map<String, MediaBucket> pictureBuckets;
	Map<String, MediaBucket> audioMimeBuckets;
	Map<String, MediaBucket> videoBuckets;

	/**
	 * Accumulated in bytes during the scans and divided by 1024 in reportMediaInfo before sending.
	 */
	private long pictureTotalSize = 0, audioTotalSize = 0, videoTotalSize = 0,
			validVideoSize = 0;
	private String pictureInfo = "", videoInfo = "", audioInfo = "";

	public MediaInfoc() {
		pictureBuckets = new HashMap<String, MediaBucket>();
		audioMimeBuckets = new HashMap<String, MediaBucket>();
		videoBuckets = new HashMap<String, MediaBucket>();
		context = KBackupApplication.mContext;
		storageFinder = new StoragePathFinder();
		loadDirectories();
	}

	/**
	 * 加载用户存储目录列表，出错时仅保留默认外部存储目录
	 * */
	private synchronized void loadDirectories() {
		List<String> roots = new ArrayList<String>();
		String defaultSdcard = Environment.getExternalStorageDirectory()
				.getPath();
		try {
			List<String> storages = storageFinder.getStoragePaths();
			if (storages == null || storages.isEmpty()) {
				roots.add(defaultSdcard);
			} else {
				// The default path is taken out here and added back below in a fixed position, so
				// it appears once.
				storages.remove(defaultSdcard);
				// 按路径长度从长到短排序
				Collections.sort(storages, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						if (lhs.length() > rhs.length()) {
							return -1;
						} else if (lhs.length() < rhs.length()) {
							return 1;
						}
						return 0;
					}
				});

				// If any other root starts with the default path, the sorted roots go first and
				// the default last; otherwise the default leads. Example: default
				// /storage/emulated/0 with /storage/emulated/0/ext and /storage/sdcard1 gives ext,
				// then sdcard1, then the default.
				boolean hasDefault = false;
				for (String path : storages) {
					if (path.startsWith(defaultSdcard)) {
						hasDefault = true;
						break;
					}
				}

				if (hasDefault) {
					roots.addAll(storages);
					roots.add(defaultSdcard);
				} else {
					roots.add(defaultSdcard);
					roots.addAll(storages);
				}
			}
			// Drops empty entries and appends a trailing separator, so /storage/sdcard1 becomes
			// /storage/sdcard1/.
			List<String> tmpPaths = new ArrayList<String>();
			for (String path : roots) {
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				if (!path.endsWith(File.separator)) {
					tmpPaths.add(path.concat(File.separator));
				} else {
					tmpPaths.add(path);
				}
			}
			roots = tmpPaths;
		} catch (Exception e) {
			/**
			 * 对于所有异常情况，仅保留系统记录的外部SD卡
			 * */
			roots.clear();
			// This also discards any partial list built before the exception.
			roots.add(defaultSdcard.concat(File.separator));
		}

		directories = roots;
	}
	
	public static MediaInfoc getInstance() {
		return instance;
	}

	// 查询所有图片数据
	private boolean scanPictures() {
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
		} catch (Exception e) {
			String err = e.getMessage();
			KLog.error(KLogFeature.alone,
					"BackupPicture:getAllPictureInfo() query MediaStore.Images.Media error."
							+ err);
		}

		// A failed or null query leaves the picture map empty and its total zero; reportMediaInfo
		// goes on with the other scans.
		if (null == cursor) {
			return false;
		}

		while (cursor.moveToNext()) {
			try {
				// Once 197 buckets exist the loop stops, so later rows add neither to the buckets
				// nor to pictureTotalSize.
				if (pictureBuckets.size() > 196) {
					break;
				}
				// Size is read as int and converted to KB by integer division per file, so a
				// 1500-byte image adds 1 KB and anything under 1024 bytes adds 0, while the byte
				// total keeps the exact sum.
				int sizeB = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				pictureTotalSize += sizeB;
				String bucketName = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				// Buckets are keyed by display name, so two folders with the same name merge and
				// keep the directory of the first row seen.
				if (pictureBuckets.containsKey(bucketName)) {
					pictureBuckets.get(bucketName).count += 1;

					pictureBuckets.get(bucketName).sizeKb += (sizeB / 1024);
				} else {
					MediaBucket bucket = new MediaBucket();
					bucket.count = 1;
					bucket.sizeKb = (sizeB / 1024);
					String dir_path = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
					if (null != dir_path) {
						// Shortens known mount prefixes: /storage/emulated/0/DCIM/a.jpg becomes
						// sem/0/DCIM/a.jpg, and cutting at the last slash leaves sem/0/DCIM.
						if (dir_path.contains("/storage/sdcard")) {
							dir_path = dir_path.replace("/storage/sdcard",
									"ssd");
						}
						if (dir_path.contains("/mnt/sdcard")) {
							dir_path = dir_path.replace("/mnt/sdcard", "msd");
						}
						if (dir_path.contains("/storage/emulated")) {
							dir_path = dir_path.replace("/storage/emulated",
									"sem");
						}
						// A path with no slash makes lastIndexOf return -1 and substring throw;
						// the row's catch logs it and the bucket is not added, though its size is
						// already in the total.
						dir_path = dir_path.substring(0,
								dir_path.lastIndexOf("/"));
						bucket.dirPath = dir_path;
					}
					pictureBuckets.put(bucketName, bucket);
				}

			} catch (Exception e) {
				String err = e.getMessage();
				KLog.error(KLogFeature.alone,
						"BackupPicture:getAllPictureInfo() get MediaStore.Images.Media data error."
								+ err);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return true;
	}

	private boolean scanVideos() {
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
		} catch (Exception e) {
			String err = e.getMessage();
			KLog.error(KLogFeature.alone,
					"BackupPicture:getAllPictureInfo() query MediaStore.Images.Media error."
							+ err);
		}

		if (null == cursor) {
			return false;
		}
		// Maps DATE_MODIFIED to the last path seen with that value, used to drop repeat rows for
		// the same file.
		LongSparseArray<String> recentlyAdded = new LongSparseArray<String>();

		while (cursor.moveToNext()) {
			try {
				long sizeB = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Video.Media.SIZE));
				String filepath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));
				// Every row counts toward the total, valid or not; validVideoSize gets only the
				// rows that pass all the checks below.
				videoTotalSize += sizeB;
				long file_size = sizeB;
				boolean isVaild = false;
				// 过滤文件不存在、文件名为空、不在存储目录内、空文件、过大、重复或无时长的项目
				if (filepath == null) {
					isVaild = false;
				} else {
					File file = new File(filepath);
					if (!file.exists()) {
						isVaild = false;
					} else {
						int index = filepath.lastIndexOf(File.separator);
						if (index == -1) {
							isVaild = false;
						} else if (filepath.length() <= index + 1) {
							isVaild = false;
						} else {
							String fileName = filepath.substring(index + 1,
									filepath.length());
							if (TextUtils.isEmpty(fileName)) {
								isVaild = false;
							} else {
								String dirName = VideoManager
										.getRelativeFolder(filepath, directories);
								if (TextUtils.isEmpty(dirName)) {
									isVaild = false;
								} else {
									// When the table reports size 0 or less, the file's length on
									// disk is used instead, but only for the validity checks;
									// validVideoSize still adds the table size.
									if (file_size <= 0 && file.isFile()) {
										file_size = file.length();
									}
									if (file_size <= 0) {
										// 非普通文件或空文件
										isVaild = false;
									} else if (file_size >= 1073741824) {
										// Files of 1 GiB (1073741824 bytes) or more are not
										// counted as valid.
										isVaild = false;
									} else {
										if (cursor == null) {
											isVaild = false;
										} else {
											long dateId = cursor
													.getLong(cursor
															.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
											String exists = recentlyAdded
													.get(dateId);
											// A duplicate is a row with the same modified time and
											// the same path ignoring case; a different path with
											// the same time replaces the stored entry, so only the
											// last one is remembered.
											if (exists != null
													&& exists
															.equalsIgnoreCase(filepath)) {
												isVaild = false;
											} else {
												recentlyAdded.put(dateId,
														filepath);
												long duration = cursor
														.getLong(cursor
																.getColumnIndex(MediaStore.Video.Media.DURATION));
												if (duration <= 0) {
													isVaild = false;
												} else {
													isVaild = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}

				if (isVaild) {
					validVideoSize += sizeB;
				}

				// Bucketing uses every row, valid or not, so video_info counts can exceed what
				// validVideoSize covers.
				String bucketName = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
				if (videoBuckets.containsKey(bucketName)) {
					videoBuckets.get(bucketName).count += 1;
					videoBuckets.get(bucketName).sizeKb += (sizeB / 1024);
				} else {
					MediaBucket bucket = new MediaBucket();
					bucket.count = 1;
					// sizeKb is an int, so the long KB value is narrowed here and in the compound
					// addition above.
					bucket.sizeKb = (int) (sizeB / 1024);
					if (null != filepath) {
						// Same prefix shortening as for pictures; filepath is overwritten here
						// only after the validity checks are done with it.
						if (filepath.contains("/storage/sdcard")) {
							filepath = filepath.replace("/storage/sdcard",
									"ssd");
						}
						if (filepath.contains("/mnt/sdcard")) {
							filepath = filepath.replace("/mnt/sdcard", "msd");
						}
						if (filepath.contains("/storage/emulated")) {
							filepath = filepath.replace("/storage/emulated",
									"sem");
						}
						filepath = filepath.substring(0,
								filepath.lastIndexOf("/"));
						bucket.dirPath = filepath;
					}
					videoBuckets.put(bucketName, bucket);
				}
			} catch (Exception e) {
				String err = e.getMessage();
				KLog.error(KLogFeature.alone,
						"BackupPicture:getAllPictureInfo() get MediaStore.Images.Media data error."
								+ err);
			}
		}

		recentlyAdded.clear();

		if (cursor != null) {
			cursor.close();
		}
		return true;
	}

	/**
	 * Get the Audio info from content provider
	 */
	private boolean scanAudios() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
		} catch (Exception e) {
			String err = e.getMessage();
			KLog.error(KLogFeature.alone,
					"BackupPicture:getAllPictureInfo() query MediaStore.Images.Media error."
							+ err);
		}

		if (null == cursor) {
			return false;
		}
		while (cursor.moveToNext()) {
			try {
				int sizeB = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Audio.Media.SIZE));
				audioTotalSize += sizeB;
				String mime_type = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				// Keyed by MIME type, so a bucket's dirPath is just the folder of the first file
				// of that type; a null MIME type forms its own bucket because HashMap accepts a
				// null key.
				if (audioMimeBuckets.containsKey(mime_type)) {
					audioMimeBuckets.get(mime_type).count += 1;

					audioMimeBuckets.get(mime_type).sizeKb += (sizeB / 1024);
				} else {
					MediaBucket bucket = new MediaBucket();
					bucket.count = 1;
					bucket.sizeKb = (sizeB / 1024);
					String dir_path = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DATA));
					if (null != dir_path) {
						if (dir_path.contains("/storage/sdcard")) {
							dir_path = dir_path.replace("/storage/sdcard",
									"ssd");
						}
						if (dir_path.contains("/mnt/sdcard")) {
							dir_path = dir_path.replace("/mnt/sdcard", "msd");
						}
						if (dir_path.contains("/storage/emulated")) {
							dir_path = dir_path.replace("/storage/emulated",
									"sem");
						}
						dir_path = dir_path.substring(0,
								dir_path.lastIndexOf("/"));
						bucket.dirPath = dir_path;
					}

					audioMimeBuckets.put(mime_type, bucket);
				}

			} catch (Exception e) {
				String err = e.getMessage();
				KLog.error(KLogFeature.alone,
						"BackupPicture:getAllPictureInfo() get MediaStore.Images.Media data error."
								+ err);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return true;
	}

	/**
	 * 统计媒体文件数量、大小等
	 */
	public final void reportMediaInfo() {
		AppConfig appConfig = AppConfig
				.getInstance(KBackupApplication.mContext);
		// Once setPictureState has run, every later call returns here without scanning.
		if (appConfig.isPictureState()) {
			return;
		}
		// Clearing first is needed because the scans only add to these totals and maps.
		pictureTotalSize = 0;
		videoTotalSize = 0;
		validVideoSize = 0;
		audioTotalSize = 0;
		pictureBuckets.clear();
		audioMimeBuckets.clear();
		videoBuckets.clear();

		scanPictures();
		scanVideos();
		scanAudios();
		String tmp = "";
		// Each bucket becomes dir$$count$$kb##, so a bucket sem/0/DCIM with 3 files and 2048 KB
		// gives sem/0/DCIM$$3$$2048##; HashMap iteration leaves the order of buckets unspecified.
		for (String key : pictureBuckets.keySet()) {
			MediaBucket bucket = pictureBuckets.get(key);
			tmp += bucket.dirPath + "$$" + bucket.count + "$$"
					+ bucket.sizeKb + "##";
		}
		pictureInfo = tmp;

		tmp = "";
		for (String key : videoBuckets.keySet()) {
			MediaBucket bucket = videoBuckets.get(key);
			tmp += bucket.dirPath + "$$" + bucket.count + "$$" + bucket.sizeKb
					+ "##";
		}
		videoInfo = tmp;

		tmp = "";
		for (String key : audioMimeBuckets.keySet()) {
			MediaBucket bucket = audioMimeBuckets.get(key);
			tmp += bucket.dirPath + "$$" + bucket.count + "$$" + bucket.sizeKb
					+ "##";
		}
		audioInfo = tmp;

		// Totals are converted after summing bytes, so per-file rounding does not apply to them:
		// three 1000-byte files give a 2 KB total but 0 KB in their bucket.
		pictureTotalSize = pictureTotalSize / 1024;
		videoTotalSize = videoTotalSize / 1024;
		validVideoSize = validVideoSize / 1024;
		audioTotalSize = audioTotalSize / 1024;

		// Nothing is sent when all three totals round to zero, which means under 1024 bytes each;
		// validVideoSize is not part of this check.
		if (!(pictureTotalSize == 0 && audioTotalSize == 0 && videoTotalSize == 0)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("picture_total_size", pictureTotalSize + "");
			map.put("picture_info", pictureInfo);
			map.put("video_total_size", videoTotalSize + "");
			map.put("valid_video_size", validVideoSize + "");

			map.put("is_big", 0 + "");
			map.put("v", 1 + "");
			map.put("video_info", videoInfo);
			map.put("audio_total_size", audioTotalSize + "");
			map.put("audio_info", audioInfo + "");
			map.put("brand", Build.BRAND + "");
			map.put("model", Build.MODEL + "");
			map.put("sys_ver", Build.VERSION.RELEASE + "");
			InfocInitializer.report(map, "cmb_media_info", false);
			// Cleared only after a send; on the skip path the strings remain until the next call
			// rebuilds them.
			pictureTotalSize = audioTotalSize = videoTotalSize = validVideoSize = 0;
			pictureInfo = videoInfo = audioInfo = "";
		}

		// Runs whether or not an event was sent, so a device with no media is not scanned again
		// either.
		appConfig.setPictureState();
	}
}
