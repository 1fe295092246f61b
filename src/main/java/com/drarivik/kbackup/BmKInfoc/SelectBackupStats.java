/*
 * Records how the backup switches changed during one visit to the selection screen and sends it as
 * "cmb_select_backup". begin() must run first: it clears the fields, stores the source and network
 * type, and takes a bitmask of the switches. recordButtonClick() takes the mask again along with
 * the clicked item. report() sends both masks and does not clear them.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.define.BackupSwitches;

import java.util.HashMap;
import java.util.Map;

public final class SelectBackupStats {

	byte net = 0; // 网络信息
	short selectBefore = 0; // 设置前选项的状态
	short selectAfter = 0; // 设置后选项的状态
	byte buttonClick = 0; // 设置选项点击的选项号
	byte source = 0; // 从哪里点击进入的指标

	public static SelectBackupStats getInstance() {
		return INSTANCE;
	}

	private static final SelectBackupStats INSTANCE = new SelectBackupStats();

	public void begin(byte _source) {
		net = 0;
		selectBefore = 0;
		selectAfter = 0;
		buttonClick = 0; 
		source = 0;

		source = _source;

		byte _net = DeviceInfo.getInstance().getNetworkType2();
		// A negative network type is sent as 0.
		if (_net < 0) {
			net = 0;
		} else {
			net = (byte) _net;
		}
		selectBefore = buildSettingsMask();
	}

	public void recordButtonClick(byte _buttonClick) {
		// The after mask is read at click time, so it reflects the switches as they are at that
		// moment.
		selectAfter = buildSettingsMask();
		buttonClick = _buttonClick;
	}
	
	// 每个关闭的开关占一位
	private static short buildSettingsMask() {
		// Each switch that is off adds its bit: with only switch01 and switch05 off the mask is 2
		// + 128 = 130, and with all on it is 0. The largest value, 255, fits in a short.
		short mask;
		mask = (short)(((BackupSwitches.getSwitch00()) ? 0 : 1 << 0) 
				+ ((BackupSwitches.getSwitch01()) ? 0 : 1 << 1)
				+ ((BackupSwitches.getSwitch02()) ? 0 : 1 << 2)
				+ ((BackupSwitches.getSwitch10()) ? 0 : 1 << 3)
				+ ((BackupSwitches.getSwitch03()) ? 0 : 1 << 4)
				+ ((BackupSwitches.getSwitch04()) ? 0 : 1 << 5)
				+ ((BackupSwitches.getSwitch06()) ? 0 : 1 << 6)
				+ ((BackupSwitches.getSwitch05()) ? 0 : 1 << 7));
		return mask;
	}

	public void report() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("net", "" + net); // 网络信息
		map.put("select_before", "" + selectBefore); // 设置前选项的状态
		map.put("select_after", "" + selectAfter); // 设置后选项的状态
		map.put("button_click", "" + buttonClick); // 设置选项点击的选项号
		map.put("source", "" + source); // 从哪里点击进入的指标

		InfocInitializer.report(map, "cmb_select_backup", false);
	}

}
