/*
 * Turns one SaveSpaceResultData snapshot into the "cmb_savespace_result_click" record. The
 * constructor copies all ten values out of the data object, so later changes to that object do not
 * reach an instance already built. report() sends them and leaves the fields as they are, so one
 * instance can be reported more than once with the same values.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class SaveSpaceResultClick {

	/**
	 * Byte codes exposed for callers; this class never reads them itself.
	 */
	public static byte TYPE_0 = 0;
	public static byte TYPE_1 = 1;
	public static byte TYPE_2 = 2;
	public static byte TYPE_3 = 3;

	public static byte KIND_0 = 0;
	public static byte KIND_1 = 1;
	public static byte KIND_2 = 2;
	public static byte KIND_3 = 3;
	public static byte KIND_4 = 4;
	public static byte KIND_5 = 5;
	public static byte KIND_6 = 6;
	public static byte KIND_7 = 7;
	public static byte KIND_8 = 8;
	public static byte KIND_9 = 9;

	public static byte STATE_0 = 0;
	public static byte STATE_1 = 1;
	public static byte STATE_2 = 2;
	public static byte STATE_3 = 3;
	public static byte STATE_4 = 4;

	public static byte LEVEL_0 = 0;
	public static byte LEVEL_1 = 1;
	public static byte LEVEL_2 = 2;

	private int openFrom = 0;
	private byte userchoice = 0;// 用户选择
	private boolean isMoved = false;// 用户是否已搬家
	private int slvideoSize = 0;
	private int flvideoSize = 0;
	private int slvideoNum = 0;
	private int fnvideoNum = 0;
	private byte status = 0;
	private int shareSize = 0;// 分享大小
	private int stayTime = 0;// 停留时间

	public SaveSpaceResultClick(SaveSpaceResultData model) {
		// A null model fails at once with NullPointerException instead of producing a record of
		// defaults.
		if (model == null)
			throw new NullPointerException("creat BmKInfoc_Save_Space_Result_Click fail");

		this.openFrom = model.getOpenFrom();
		this.userchoice = model.getUserchoice();
		this.isMoved = model.isMoved();
		this.slvideoSize = model.getSlvideoSize();
		this.flvideoSize = model.getFlvideoSize();
		this.slvideoNum = model.getSlvideoNum();
		this.fnvideoNum = model.getFnvideoNum();
		this.status = model.getStatus();
		this.shareSize = model.getShareSize();
		this.stayTime = model.getStayTime();
	}

	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("open_from", "" + openFrom);
		// Byte fields are concatenated as decimal text, so userchoice 3 becomes "3".
		map.put("userchoice", "" + userchoice);
		// is_moved is sent as 1 when moved and 0 otherwise.
		map.put("is_moved", "" + (isMoved ? 1 : 0));
		map.put("slvideo_size", "" + slvideoSize);
		map.put("flvideo_size", "" + flvideoSize);
		map.put("slvideo_num", "" + slvideoNum);
		map.put("fnvideo_num", "" + fnvideoNum);
		map.put("status", "" + status);
		map.put("share_size", "" + shareSize);
		map.put("stay_time", "" + stayTime);

		InfocInitializer.report(map, "cmb_savespace_result_click", false);
	}
}
