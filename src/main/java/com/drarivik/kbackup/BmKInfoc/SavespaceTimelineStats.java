/*
 * Holds click counts for the timeline choices of the save-space screen, in two groups of four, and
 * sends them as "cmb_savespace_select_timeline". The setters replace a count instead of adding to
 * it, so the caller keeps the running total and passes it in. report() sends the eight counts with
 * a timestamp and then sets them all back to 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class SavespaceTimelineStats {

	private int timelineOneMonth = 0; // 时间轴1个月点击次数
	private int timelineThreeMonths = 0; // 时间轴3个月点击次数
	private int timelineSixMonths = 0; // 时间轴6个月点击次数
	private int timelineTwelveMonths = 0; // 时间轴12个月点击次数

	private int secondOneMonth = 0; // 2期-时间轴1个月点击次数
	private int secondThreeMonths = 0; // 2期-时间轴3个月点击次数
	private int secondSixMonths = 0; // 2期-时间轴6个月点击次数
	private int secondTwelveMonths = 0; // 2期-时间轴12个月点击次数

	public static SavespaceTimelineStats getInstance() {
		return INSTANCE;
	}

	private static final SavespaceTimelineStats INSTANCE = new SavespaceTimelineStats();

	/**
	 * Overwrites the stored count: passing 1 twice leaves 1, not 2.
	 */
	public void setTimelineOneMonth(int _timelineOneMonth) {
		timelineOneMonth = _timelineOneMonth;
	}

	public void setTimelineThreeMonths(
			int _timelineThreeMonths) {
		timelineThreeMonths = _timelineThreeMonths;
	}

	public void setTimelineSixMonths(int _timelineSixMonths) {
		timelineSixMonths = _timelineSixMonths;
	}

	public void setTimelineTwelveMonths(
			int _timelineTwelveMonths) {
		timelineTwelveMonths = _timelineTwelveMonths;
	}

	public void setSecondOneMonth(int _secondOneMonth) {
		secondOneMonth = _secondOneMonth;
	}

	public void setSecondThreeMonths(int _secondThreeMonths) {
		secondThreeMonths = _secondThreeMonths;
	}

	public void setSecondSixMonths(int _secondSixMonths) {
		secondSixMonths = _secondSixMonths;
	}

	public void setSecondTwelveMonths(int _secondTwelveMonths) {
		secondTwelveMonths = _secondTwelveMonths;
	}

	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		// Seconds since the Unix epoch, truncated by integer division.
		map.put("uptime2",
				"" + (long) (System.currentTimeMillis() / 1000L));
		// Keys starting "tl_" carry the first group and keys starting "t2_" the second.
		map.put("tl_1m", "" + timelineOneMonth);
		map.put("tl_3m", "" + timelineThreeMonths);
		map.put("tl_6m", "" + timelineSixMonths);
		map.put("tl_12m", "" + timelineTwelveMonths);
		map.put("t2_1m", "" + secondOneMonth);
		map.put("t2_3m", "" + secondThreeMonths);
		map.put("t2_6m", "" + secondSixMonths);
		map.put("t2_12m", "" + secondTwelveMonths);
		
		InfocInitializer.report(map, "cmb_savespace_select_timeline", false);

		// The reset runs after sending, so a count set after report() belongs to the next record.
		timelineOneMonth = 0; // 时间轴1个月点击次数
		timelineThreeMonths = 0; // 时间轴3个月点击次数
		timelineSixMonths = 0; // 时间轴6个月点击次数
		timelineTwelveMonths = 0; // 时间轴12个月点击次数

		secondOneMonth = 0; // 2期-时间轴1个月点击次数
		secondThreeMonths = 0; // 2期-时间轴3个月点击次数
		secondSixMonths = 0; // 2期-时间轴6个月点击次数
		secondTwelveMonths = 0; // 2期-时间轴12个月点击次数
	}
}
