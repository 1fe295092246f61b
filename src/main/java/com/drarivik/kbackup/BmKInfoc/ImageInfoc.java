/*
 * Gathers gallery statistics and sends them as a cmb_media_image event at most once per UTC day.
 * Total image count and size come from ImageHelper, and matched and unknown count/size pairs come
 * from PictureDAO. The last reported day is kept in the kinfoc SharedPreferences under
 * date_media_image. The fields are filled, reported and then zeroed whether or not a report
 * happened.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.AppContextHolder;
import com.drarivik.kbackup.backup.ImageHelper;
import com.drarivik.kbackup.database.PictureDAO;

import java.util.HashMap;
import java.util.Map;

public final class ImageInfoc {
	public static ImageInfoc instance = new ImageInfoc();
	public static ImageInfoc getInstance() {
		return instance;
	}

	private Context context = null;

	// 手机中图片数
	private int imageCount = 0;
	// 手机中所有图片占用空间大小
	private long imageSize = 0;
	// 归档数
	private int matchCount = 0;
	// 归档数大小
	private long matchSize = 0;
	// 未知数
	private int unknownCount = 0;
	// 未知数大小
	private long unknownSize = 0;
	private byte dataFlag = 0;

	/**
	 * Private, so the eager static instance is the only one; it captures AppContextHolder.context
	 * at class load, and if that is still null then, every reportImages call lands in the catch
	 * block and reports nothing.
	 */
	private ImageInfoc() {
		context = AppContextHolder.context;
	}

	/**
	 * 每个(UTC)自然日仅统计一次相册相关信息并上报至INFOC系统
	 * */
	public final void reportImages(byte dataFlag) {
		byte temp;
		try {
			long currentTime = System.currentTimeMillis();
			// Rounds down to midnight UTC: for currentTime 90,000,000 ms the remainder by
			// 86,400,000 is 3,600,000, giving today0 86,400,000.
			long today0 = currentTime - (currentTime % (24 * 60 * 60 * 1000));

			SharedPreferences sp = context.getSharedPreferences("kinfoc",
					Context.MODE_PRIVATE);
			long date_media_image = sp.getLong("date_media_image", 0);
			// The date is written and committed before the queries, so if a query throws the day
			// is still marked done and nothing is retried until the next UTC day.
			if (0 == date_media_image || today0 != date_media_image) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("date_media_image", today0);
				SharedPrefs.commitEditor(editor);

				int file_all = ImageHelper.getTotalCount(AppContextHolder.context);
				long size_all = ImageHelper.getTotalSize(AppContextHolder.context);
				// Each array holds the count at index 0 and the byte size at index 1; the result
				// for true feeds the match fields and the one for false the unknown fields.
				long[] matchCountSizeArray = PictureDAO.getInstance(
						AppContextHolder.context).getCountAndSizeOtherPackages(true);
				long[] unknownCountSizeArray = PictureDAO.getInstance(
						AppContextHolder.context).getCountAndSizeOtherPackages(false);

				// 赋新值
				imageCount = file_all;
				imageSize = size_all;
				matchCount = (int) matchCountSizeArray[0];
				matchSize = matchCountSizeArray[1];
				unknownCount = (int) unknownCountSizeArray[0];
				unknownSize = unknownCountSizeArray[1];
				this.dataFlag = dataFlag;

				Map<String, String> record = new HashMap<String, String>();
				record.put("file_all", imageCount + "");
				record.put("size_all", imageSize + "");
				record.put("file_match", matchCount + "");
				record.put("size_match", matchSize + "");
				record.put("file_unkown", unknownCount + "");
				record.put("size_unkown", unknownSize + "");
				record.put("df", this.dataFlag + "");
				record.put("v", 1 + "");
				InfocInitializer.report(record, "cmb_media_image", true);
			}
		} catch (Exception e) {
			String err = e.getMessage();
			KLog.error(KLogFeature.alone,
					"BmKInfoc_Media_Image:send() SharedPreferences handle error."
							+ err);
		}

		// 上报后清空统计值
		temp = 0;
		imageCount = temp;
		imageSize = 0;
		matchCount = temp;
		matchSize = 0;
		unknownCount = temp;
		unknownSize = 0;
		this.dataFlag = temp;
	}
}
