/*
 * Gathers the values of one visit to the save-space selection screen on a shared singleton and
 * sends them as "cmb_savespace_selectclick". Callers set fields while the screen is in use, may
 * read playNum and the caution counters back to raise them, and call report() once when the visit
 * ends. report() stamps the current time, sends every field and then zeroes them all, so the next
 * visit starts from 0. A value set before report() but meant for a later visit is lost by that
 * reset.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class SavespaceSelectStats {

	private int source1 = 0; // 数据来源
	private int userchoice = 0; // 用户做出的选择
	private int isNew = 0; // 是否是新的
	private int isMoved = 0; // 是否已搬家
	private int videoNum = 0; // 本次视频个数
	private int videoSize = 0; // 本次视频大小
	private int checkboxNum = 0; // 勾选数量
	private int saveSize = 0;
	private int isSlide = 0; // 是否拉动滚动条
	private int firsttime = 0; // 是否首次
	private int playNum = 0; // 播放次数
	private int isAllcheck = 0; // 是否为全选
	private int cancelNum1 = 0;
	private int cancelNum3 = 0;
	private int cancelNum6 = 0;
	private int cancelNum12 = 0;
	private int cautionBa = 0;
	private int cautionRe = 0;
	private int stayTime = 0; // 本次滞留时间

	/**
	 * Every caller gets the same instance, so all setters and report() act on shared state.
	 */
	public static SavespaceSelectStats getInstance() {
		return INSTANCE;
	}

	private static final SavespaceSelectStats INSTANCE = new SavespaceSelectStats();

	public void setSource1(int _source1) {
		source1 = _source1;
	}
	public void setUserchoice(int _userchoice) {
		userchoice = _userchoice;
	}

	public void setIsNew(int _isNew) {
		isNew = _isNew;
	}

	public void setIsMoved(int _isMoved) {
		isMoved = _isMoved;
	}

	public void setVideoNum(int _videoNum) {
		videoNum = _videoNum;
	}

	public void setVideoSize(int _videoSize) {
		videoSize = _videoSize;
	}

	public void setCheckboxNum(int _checkboxNum) {
		checkboxNum = _checkboxNum;
	}

	public void setSaveSize(int _saveSize) {
		saveSize = _saveSize;
	}

	/**
	 * Once set, the flag stays 1 for the rest of the visit; only report() clears it.
	 */
	public void markSlide() {
		isSlide = 1;
	}
	
	public void setFirsttime(int _firsttime) {
		firsttime = _firsttime;
	}

	public void setPlayNum(int _playNum) {
		playNum = _playNum;
	}

	/**
	 * There is no increment method, so a caller reads the current count here and writes back the
	 * count plus one.
	 */
	public int getPlayNum() {
		return this.playNum;
	}

	public void setIsAllcheck(int _isAllcheck) {
		isAllcheck = _isAllcheck;
	}

	public void setCancelNum1(int _cancelNum1) {
		cancelNum1 = _cancelNum1;
	}

	public void setCancelNum3(int _cancelNum3) {
		cancelNum3 = _cancelNum3;
	}
	public void setCancelNum6(int _cancelNum6) {
		cancelNum6 = _cancelNum6;
	}
	public void setCancelNum12(int _cancelNum12) {
		cancelNum12 = _cancelNum12;
	}

	public void setCautionBa(int _cautionBa) {
		cautionBa = _cautionBa;
	}
	
	/**
	 * Read back so a caller can raise the count and store it again through setCautionBa;
	 * getCautionRe works the same way.
	 */
	public int getCautionBa() {
		return this.cautionBa;
	}
	
	public void setCautionRe(int _cautionRe) {
		cautionRe = _cautionRe;
	}
	
	public int getCautionRe() {
		return this.cautionRe;
	}
	
	public void setStayTime(int _stayTime) {
		stayTime = _stayTime;
	}

	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		// uptime2 is whole seconds since the Unix epoch; integer division drops the milliseconds,
		// so 5999 ms gives 5.
		map.put("uptime2",
				"" + (long) (System.currentTimeMillis() / 1000L));
		map.put("userchoice", "" + userchoice);
		map.put("is_new", "" + isNew);
		map.put("is_moved", "" + isMoved);
		map.put("video_num", "" + videoNum);
		map.put("video_size", "" + videoSize);
		map.put("checkbox_num", "" + checkboxNum);
		map.put("save_size", "" + saveSize);
		map.put("is_slide", "" + isSlide);
		map.put("source1", "" + source1);
		map.put("firsttime", "" + firsttime);
		map.put("play_num", "" + playNum);
		map.put("is_allcheck", "" + isAllcheck);
		map.put("cancel_num1", "" + cancelNum1);
		map.put("cancel_num3", "" + cancelNum3);
		map.put("cancel_num6", "" + cancelNum6);
		map.put("cancel_num12", "" + cancelNum12);
		map.put("caution_ba", "" + cautionBa);
		map.put("caution_re", "" + cautionRe);
		map.put("stay_time", "" + stayTime);
		InfocInitializer.report(map, "cmb_savespace_selectclick", false);

		// Every field, source1 included, goes back to 0 so nothing carries into the next record.
		userchoice = 0;
		isNew = 0;
		isMoved = 0;
		videoNum = 0;
		videoSize = 0;
		checkboxNum = 0;
		saveSize = 0;
		isSlide = 0;
		source1 = 0;
		firsttime = 0;
		playNum = 0;
		isAllcheck = 0;
		cancelNum1 = 0;
		cancelNum3 = 0;
		cancelNum6 = 0;
		cancelNum12 = 0;
		cautionBa = 0;
		cautionRe = 0;
		stayTime = 0;
	}
}
