/*
 * Collects scan statistics for contacts, SMS, call logs, pictures, music and other files, on the
 * phone and in the cloud, and sends them as "cmb_scanning_count_type". Most values are set once
 * per scan. The "other" count and several times are sums that grow with each add call, so a scan
 * reported in several pieces adds each piece. report() sends all twenty-three values, then zeroes
 * every field and clears the reported mark, which also restarts the sums.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class ScanningCountStats {

	private int phoneContactCount = 0; // 手机联系人数量
	private int phoneContactTime = 0; // 手机联系人扫描耗时
	private int cloudContactTime = 0; // 云端联系人扫描耗时
	private int phoneSmsCount = 0; // 短信数量
	private int phoneSmsTime = 0; // 短信扫描耗时
	private int cloudSmsTime = 0; // 云端短信扫描耗时
	private int phoneCallLogCount = 0; // 通话记录数量
	private int phoneCallLogTime = 0; // 通话记录扫描耗时
	private int cloudCallLogTime = 0; // 云端通话记录扫描耗时
	private int phonePictureCount = 0; // 图片数量
	private int phonePictureTime = 0; // 图片扫描耗时
	private int cloudPictureTime = 0; // 云端图片扫描耗时
	private int phoneMusicCount = 0; // 音乐数量
	private int phoneMusicTime = 0; // 音乐扫描耗时
	private int cloudMusicTime = 0; // 云端音乐扫描耗时
	private int otherCount = 0; // 其他文件数量(累加)
	private int allTime = 0; // 总耗时(累加)
	/**
	 * Only markReported() sets this; report() reads it and then clears it.
	 */
	private boolean firstReport = false; // 首次上传标记

	private int phoneOtherTime = 0; // 手机-其他文件扫描耗时(累加)
	private int cloudOtherTime = 0; // 云端-其他文件扫描耗时(累加)
	private int pictureRuleTime = 0; // 照片规则扫描耗时
	private int mobileHousingTime = 0; // 移动房规则扫描耗时
	private int taskInitialiseTime = 0; // 任务生成初始化耗时

	/**
	 * Shared singleton: every setter and add call from any caller goes into the same record.
	 */
	public static ScanningCountStats getInstance() {
		return INSTANCE;
	}

	private static final ScanningCountStats INSTANCE = new ScanningCountStats();

	/**
	 * Call before report() to mark the record as not the first upload; without it the record goes
	 * out with first_report 1.
	 */
	public void markReported() {
		firstReport = true;
	}

	/**
	 * Plain setters overwrite, so calling one twice keeps only the last value.
	 */
	public void setPhoneContactCount(int _phoneContactCount) {
		phoneContactCount = _phoneContactCount;
	}

	public void setPhoneContactTime(int _phoneContactTime) {
		phoneContactTime = _phoneContactTime;
	}

	public void setCloudContactTime(int _cloudContactTime) {
		cloudContactTime = _cloudContactTime;
	}

	public void setPhoneSmsCount(int _phoneSmsCount) {
		phoneSmsCount = _phoneSmsCount;
	}

	public void setPhoneSmsTime(int _phoneSmsTime) {
		phoneSmsTime = _phoneSmsTime;
	}

	public void setCloudSmsTime(int _cloudSmsTime) {
		cloudSmsTime = _cloudSmsTime;
	}

	public void setPhoneCallLogCount(int _phoneCallLogCount) {
		phoneCallLogCount = _phoneCallLogCount;
	}

	public void setPhoneCallLogTime(int _phoneCallLogTime) {
		phoneCallLogTime = _phoneCallLogTime;
	}

	public void setCloudCallLogTime(int _cloudCallLogTime) {
		cloudCallLogTime = _cloudCallLogTime;
	}

	public void setPhonePictureCount(int _phonePictureCount) {
		phonePictureCount = _phonePictureCount;
	}

	public void setPhonePictureTime(int _phonePictureTime) {
		phonePictureTime = _phonePictureTime;
	}

	public void setCloudPictureTime(int _cloudPictureTime) {
		cloudPictureTime = _cloudPictureTime;
	}

	public void setPhoneMusicCount(int _phoneMusicCount) {
		phoneMusicCount = _phoneMusicCount;
	}

	public void setPhoneMusicTime(int _phoneMusicTime) {
		phoneMusicTime = _phoneMusicTime;
	}

	public void setCloudMusicTime(int _cloudMusicTime) {
		cloudMusicTime = _cloudMusicTime;
	}

	/**
	 * Adds to the running total instead of replacing it: calls with 3 and then 5 send other_count
	 * 8. The sum is an int and wraps past Integer.MAX_VALUE.
	 */
	public void addOtherCount(int _otherCount) {
		otherCount += _otherCount;
	}

	/**
	 * Same accumulation as addOtherCount, applied to the overall time.
	 */
	public void addAllTime(int _allTime) {
		allTime += _allTime;
	}
	
	/**
	 * Phone and cloud times for other files are summed separately, each until the next report().
	 */
	public void addPhoneOtherTime(int _phoneOtherTime) {
		phoneOtherTime += _phoneOtherTime;
	}
	
	public void addCloudOtherTime(int _cloudOtherTime) {
		cloudOtherTime += _cloudOtherTime;
	}
	
	public void setPictureRuleTime(int _pictureRuleTime) {
		pictureRuleTime = _pictureRuleTime;
	}
	
	public void setTaskInitialiseTime(int _taskInitialiseTime) {
		taskInitialiseTime = _taskInitialiseTime;
	}

	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		// The flag is inverted when sent: 1 when markReported() was not called, 0 when it was.
		map.put("first_report", "" + (firstReport ? 0 : 1)); // 首次上传标记
		map.put("phone_contact_count", "" + phoneContactCount); // 手机联系人数量
		map.put("phone_contact_time", "" + phoneContactTime); // 手机联系人扫描耗时
		map.put("cloud_contact_time", "" + cloudContactTime); // 云端联系人扫描耗时
		map.put("phone_sms_count", "" + phoneSmsCount); // 短信数量
		map.put("phone_sms_time", "" + phoneSmsTime); // 短信扫描耗时
		map.put("cloud_sms_time", "" + cloudSmsTime); // 云端短信扫描耗时
		map.put("phone_call_log_count", "" + phoneCallLogCount); // 通话记录数量
		map.put("phone_call_log_time", "" + phoneCallLogTime); // 通话记录扫描耗时
		map.put("cloud_call_log_time", "" + cloudCallLogTime); // 云端通话记录扫描耗时
		map.put("phone_picture_count", "" + phonePictureCount); // 图片数量
		map.put("phone_picture_time", "" + phonePictureTime); // 图片扫描耗时
		map.put("cloud_picture_time", "" + cloudPictureTime); // 云端图片扫描耗时
		map.put("phone_music_count", "" + phoneMusicCount); // 音乐数量
		map.put("phone_music_time", "" + phoneMusicTime); // 音乐扫描耗时
		map.put("cloud_music_time", "" + cloudMusicTime); // 云端音乐扫描耗时
		map.put("other_count", "" + otherCount); // 其他文件数量
		map.put("all_time", "" + allTime); // 总耗时
		map.put("phone_other_time", "" + phoneOtherTime); // 手机-其他文件扫描耗时
		map.put("cloud_other_time", "" + cloudOtherTime); // 云端-其他文件扫描耗时
		map.put("picture_rule_time", "" + pictureRuleTime); // 照片规则扫描耗时
		map.put("mobile_housing_time", "" + mobileHousingTime); // 移动房规则扫描耗时
		map.put("task_initialise_time", "" + taskInitialiseTime); // 任务生成初始化耗时
		
		InfocInitializer.report(map, "cmb_scanning_count_type", false);

		// The reset also clears the running sums, so each record holds only what was added since
		// the previous report().
		firstReport = false;
		phoneContactCount = 0;
		phoneContactTime = 0;
		cloudContactTime = 0;
		phoneSmsCount = 0;
		phoneSmsTime = 0;
		cloudSmsTime = 0;
		phoneCallLogCount = 0;
		phoneCallLogTime = 0;
		cloudCallLogTime = 0;
		phonePictureCount = 0;
		phonePictureTime = 0;
		cloudPictureTime = 0;
		phoneMusicCount = 0;
		phoneMusicTime = 0;
		cloudMusicTime = 0;
		otherCount = 0;
		allTime = 0;
		phoneOtherTime = 0;
		cloudOtherTime = 0;
		pictureRuleTime = 0;
		mobileHousingTime = 0;
		taskInitialiseTime = 0;
	}
}
