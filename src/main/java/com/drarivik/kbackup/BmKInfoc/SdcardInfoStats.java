/*
 * Reads the device model and brand plus the total size of two storage areas at the moment report()
 * is called, and sends them as "cmb_sdcard_info". There are no setters: all six fields are filled
 * inside report(), sent, and reset to empty or 0 before it returns.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.utils.StorageInfo;
import com.drarivik.kbackup.utils.StorageUtils;

import java.util.HashMap;
import java.util.Map;

public final class SdcardInfoStats {

	private String model = ""; // 手机型号
	private String brand = ""; // 手机品牌
	private boolean hasSdcard = false; // 是否存在sdcard分区 (存在 1 ，不存在 0 )
	private int sdcardIn = 0; // 内置sdcard空间信息(单位 M)
	private int sdcardOut = 0; // 外置sdcard空间信息(单位 M)
	private int spaceBulk = 0; // 内置sdcard和外置sdcard的总和(单位 M)(int)

	public static SdcardInfoStats getInstance() {
		return INSTANCE;
	}

	private static final SdcardInfoStats INSTANCE = new SdcardInfoStats();

	public void report() {
		model = DeviceInfo.getInstance().getModel();
		brand = DeviceInfo.getInstance().getBrand();

		StorageInfo storageInfo = StorageUtils.getExternalStorageInfo();
		if (storageInfo != null && storageInfo.totalBytes != 0) {
			// Converts bytes to whole mebibytes and drops the remainder: 34359738368 bytes gives
			// 32768. A null result or a total of 0 sends 0.
			sdcardIn = (int) (storageInfo.totalBytes * 1.0 / 1024.0 / 1024.0);
		} else {
			sdcardIn = 0;
		}

		// hasSdcard becomes true only when external storage exists and its info reports a non-zero
		// total; otherwise the outer size is 0.
		if (!StorageUtils.hasExternalStorage()) {
			hasSdcard = false;
			sdcardOut = 0;
		} else {
			storageInfo = StorageUtils.getSdCardStorageInfo();
			if (storageInfo != null && storageInfo.totalBytes != 0) {
				hasSdcard = true;
				sdcardOut = (int) (storageInfo.totalBytes * 1.0 / 1024.0 / 1024.0);
			} else {
				hasSdcard = false;
				sdcardOut = 0;
			}
		}
		
		// Both terms are in the same unit, so space_bulk is their plain sum.
		spaceBulk = sdcardIn + sdcardOut;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("model", "" + model); // 手机型号
		map.put("brand", "" + brand); // 手机品牌
		map.put("sdcard", "" + (hasSdcard ? 1 : 0)); // 是否存在sdcard分区 (存在 1
														// ，不存在 0 )
		map.put("sdcard_in", "" + sdcardIn); // 内置sdcard空间信息(单位 M)
		map.put("sdcard_out", "" + sdcardOut); // 外置sdcard空间信息(单位 M)
		map.put("space_bulk", "" + spaceBulk); // 内置sdcard和外置sdcard的总和(单位 M)
		
		InfocInitializer.report(map, "cmb_sdcard_info", false);
		
		model = ""; // 手机型号
		brand = ""; // 手机品牌
		hasSdcard = false; // 是否存在sdcard分区 (存在 1 ，不存在 0 )
		sdcardIn = 0; // 内置sdcard空间信息(单位 M)
		sdcardOut = 0; // 外置sdcard空间信息(单位 M)
		spaceBulk = 0; // 内置sdcard和外置sdcard的总和(单位 M)
	}
}
