/*
 * Collects flags and small counters for one completed-backup session in a shared singleton, then
 * sends them as one event and restores the defaults. Callers set or mark fields while the session
 * runs. reportAndReset reads every reported field into a fresh string map, passes it to
 * InfocInitializer.report, and then resets the fields so the next session starts over. Mark
 * methods only ever set a flag to true; only reportAndReset clears it.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CompleteBackupInfoc {

	private boolean mbFirstBackup = false;
	private boolean mbInitiativeEnd = false;
	private byte mBackupMode = 0;
	private boolean mbFailCard = false;
	private boolean mbUpgradeAccount = false;
	private boolean mbContinueBackup = false;
	private boolean mbScheduleBackup = false;
	private boolean mbOvercloudCard = false;
	/**
	 * Starts at 0 on a new instance but is reset to 3 after each report; once it is 2 it stays 2
	 * until the next reset (see setTrimAccess).
	 */
	private byte mTrimAccess;
	/**
	 * Holds 0 before any click or reset, 1 or 2 after clicks, and 3 right after a reset.
	 */
	private byte clickTrimAccess; // 只统计前两次
	private boolean mbSlideCard = false;
	private boolean mbClickScheduleBackup = false;
	private boolean mbClickFeedback = false;
	private boolean mbShareCard = false;
	private boolean mbClickShare = false;
	private boolean mbClickShareCard = false;
	private byte mButtonClick = 0;

	private boolean mbGplusCard = false;
	private boolean mbClickGplusCard = false;
	private boolean mbCmlockerCard = false;
	private boolean mbClickCmlockerCard = false;
	private boolean mbCmwifiCard = false;
	private boolean mbClickCmwifiCard = false;
	
	private boolean mbBindphoneClicked = false;
	private boolean mbTransferClicked = false;
	
	/**
	 * Filled from the network type in reportAndReset, with negative values stored as 0.
	 */
	private byte spaceState = 0;
	/**
	 * Counts every trim click since the last reset; only its first two values are copied to
	 * clickTrimAccess.
	 */
	private byte trimClickCount = 0;

	private boolean mbLuckydrawCard = false;
	private boolean mbClickLuckydrawCard = false;

	private boolean mbBindphoneCard = false;
	private boolean mbTransferCard = false;
	private boolean mbClickTransferCard = false;

	/**
	 * Eagerly created single shared instance; all session state lives in its fields.
	 */
	private static final CompleteBackupInfoc instance = new CompleteBackupInfoc();

	public static CompleteBackupInfoc getInstance() {
		return instance;
	}

	public final void setFirstBackup(boolean first) {
		mbFirstBackup = first;
	}

	public final void markInitiativeEnd() {
		mbInitiativeEnd = true;
	}

	public final void setBackupMode(byte mode) {
		mBackupMode = mode;
	}

	public final void markFailCard() {
		mbFailCard = true;
	}

	public final void markUpgradeAccount() {
		mbUpgradeAccount = true;
	}

	public final void markContinueBackup() {
		mbContinueBackup = true;
	}

	public final void markScheduleBackup() {
		mbScheduleBackup = true;
	}

	public final void markOvercloudCard() {
		mbOvercloudCard = true;
	}

	/**
	 * Value 2 is sticky: calls with 1, then 2, then 1 leave 2, and only reportAndReset (which sets
	 * 3) lets later calls change it again.
	 */
	public final void setTrimAccess(byte access) {
		if (mTrimAccess != 2) {
			mTrimAccess = access;
		}
	}

	/**
	 * The first click stores 1 and the second stores 2; later clicks only raise the counter, so
	 * clickTrimAccess stays at 2.
	 */
	public final void recordTrimClick() {
		trimClickCount++;
		if (trimClickCount <= 2) {
			clickTrimAccess = trimClickCount;
		}
	}

	public final void markSlideCard() {
		mbSlideCard = true;
	}

	public final void markClickScheduleBackup() {
		mbClickScheduleBackup = true;
	}

	public final void markClickFeedback() {
		mbClickFeedback = true;
	}

	public final void markShareCard() {
		mbShareCard = true;
	}

	public final void markClickShare() {
		mbClickShare = true;
	}

	public final void markClickShareCard() {
		mbClickShareCard = true;
	}

	public final void setButtonClick(byte click) {
		mButtonClick = click;
	}
	
	public void markGplusCard() {
		mbGplusCard = true;
	}

	public void markClickGplusCard() {
		mbClickGplusCard = true;
	}

	public void markCmlockerCard() {
		mbCmlockerCard = true;
	}

	public void markClickCmlockerCard() {
		mbClickCmlockerCard = true;
	}

	public void markCmwifiCard() {
		mbCmwifiCard = true;
	}

	public void markClickCmwifiCard() {
		mbClickCmwifiCard = true;
	}
	
	public void markBindphoneClicked() {
		mbBindphoneClicked = true;
	}
	
	public void markTransferClicked() {
		mbTransferClicked = true;
	}

	public void markLuckydrawCard() {
		mbLuckydrawCard = true;
	}

	public void markClickLuckydrawCard() {
		mbClickLuckydrawCard = true;
	}

	public void markBindphoneCard() {
		mbBindphoneCard = true;
	}

	public void markTransferCard() {
		mbTransferCard = true;
	}

	public void markClickTransferCard() {
		mbClickTransferCard = true;
	}

	/**
	 * Sends the session and then resets, so a second call straight after sends only default
	 * values, with 3 for both trim fields.
	 */
	public final void reportAndReset() {
		// The network type is narrowed to a byte, and a negative result is recorded as 0.
		byte bStateTemp = (byte) DeviceInfo.getInstance().getNetworkType2();
		spaceState = bStateTemp < 0 ? 0 : bStateTemp;
		
		Map<String, String> reportMap = new HashMap<String, String>();
		
		// Most flags are sent inverted: true becomes "0" and false becomes "1", so a first backup
		// sends first_trim-style first_backup=0.
		reportMap.put("first_backup", String.valueOf(mbFirstBackup ? 0 : 1));
		reportMap.put("initiative_end", String
				.valueOf(mbInitiativeEnd ? 0 : 1));
		reportMap.put("backup_mode", String.valueOf(mBackupMode));
		reportMap.put("fail_card", String.valueOf(mbFailCard ? 0 : 1));
		reportMap
				.put("upgrade_account", String.valueOf(mbUpgradeAccount ? 0: 1));
		reportMap.put("continue_backup", String.valueOf(mbContinueBackup ? 0 : 1));
		reportMap.put("schedule_backup", String.valueOf(mbScheduleBackup ? 0: 1));
		reportMap.put("overcloud_card", String.valueOf(mbOvercloudCard ? 0: 1));
		reportMap.put("trim_access", String.valueOf(mTrimAccess));
		reportMap.put("click_trim_access", String.valueOf(clickTrimAccess));
		reportMap.put("slide_card", String.valueOf(mbSlideCard ? 0 : 1));
		reportMap.put("click_schedule_backup", String.valueOf(mbClickScheduleBackup ? 0: 1));
		reportMap.put("click_feedback", String.valueOf(mbClickFeedback ? 0: 1));
		reportMap.put("button_click", String.valueOf(mButtonClick));
		reportMap.put("share_card", String.valueOf(mbShareCard ? 0 : 1));
		reportMap.put("click_share", String.valueOf(mbClickShare ? 0: 1));
		reportMap.put("click_share_card", String.valueOf(mbClickShareCard ? 0: 1));
		// backup_more is read from the same flag as continue_backup, so the two keys always carry
		// the same value.
		reportMap.put("backup_more", String.valueOf(mbContinueBackup ? 0: 1));
		reportMap.put("gplus_card", String.valueOf(mbGplusCard ? 0 : 1));
		reportMap.put("click_gplus_card", String
				.valueOf(mbClickGplusCard ? 0 : 1));
		reportMap.put("cmlocker_card", String
				.valueOf(mbCmlockerCard ? 0 : 1));
		reportMap.put("click_cmlocker_card", String
				.valueOf(mbClickCmlockerCard ? 0 : 1));
		reportMap.put("cmwifi_card", String
				.valueOf(mbCmwifiCard ? 0 : 1));
		reportMap.put("click_cmwifi_card", String
				.valueOf(mbClickCmwifiCard ? 0 : 1));
		reportMap.put("luckydraw_card", String
				.valueOf(mbLuckydrawCard ? 0 : 1));
		reportMap.put("click_luckydraw_card", String
				.valueOf(mbClickLuckydrawCard ? 0 : 1));
		// These last three keys use the direct encoding, true as "1" and false as "0", unlike the
		// flags above.
		reportMap.put("bindphone_card", String
				.valueOf(mbBindphoneCard ? 1 : 0));
		reportMap.put("transfer_card", String
				.valueOf(mbTransferCard ? 1 : 0));
		reportMap.put("clikc_transfer_card", String
				.valueOf(mbClickTransferCard ? 1 : 0));
		
		// Reporting happens before the reset so the map holds this session's values; the map holds
		// immutable strings, so clearing fields afterwards does not alter its entries.
		InfocInitializer.report(reportMap, "cmb_complete_backup", false);
		// reset to default value
		mbFirstBackup = false;
		mbInitiativeEnd = false;
		mBackupMode = 0;
		mbFailCard = false;
		mbUpgradeAccount = false;
		mbContinueBackup = false;
		mbScheduleBackup = false;
		mbOvercloudCard = false;
		// The trim fields reset to 3, not 0, which differs from their initial value on a new
		// instance.
		mTrimAccess = 3;
		clickTrimAccess = 3;
		mbSlideCard = false;
		mbClickScheduleBackup = false;
		mbClickFeedback = false;
		mbShareCard = false;
		mbClickShare = false;
		mbClickShareCard = false;
		mButtonClick = 0;
		trimClickCount = 0;
		mbGplusCard = false;
		mbClickGplusCard = false;
		mbCmlockerCard = false;
		mbClickCmlockerCard = false;
		mbCmwifiCard = false;
		mbClickCmwifiCard = false;
		mbBindphoneClicked = false;
		mbTransferClicked = false;
		mbLuckydrawCard = false;
		mbClickLuckydrawCard = false;
		mbBindphoneCard = false;
		mbTransferCard = false;
		mbClickTransferCard = false;
	}
}
