/*
 * Sends a "cmb_tab_show" record for each tab shown, and maps a tab's state to a status byte for
 * callers. Neither method keeps state.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.net.UserInfo;

import java.util.HashMap;
import java.util.Map;

public final class TabShowStats {

	public static final void reportTabShow(int tabIndex) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("net", "" + NetworkUtils.getNetworkType(KBackupApplication.mContext));
		map.put("tabname", "" + tabIndex);
		
		// Tabs 1, 2 and 3 always send new_user 2 without asking UserInfo.
		if (tabIndex == 1 || tabIndex == 3 || tabIndex == 2) {
			map.put("new_user", "" + 2);
		} else {
			boolean isOldUser = UserInfo.getInstance(KBackupApplication.mContext).isNewUser();
			// For other tabs new_user is 0 when isNewUser() returns true and 1 when it returns
			// false.
			map.put("new_user", "" + (isOldUser ? 0 : 1));
		}
		InfocInitializer.report(map, "cmb_tab_show", false);
	}
	
	public static byte computeStatusCode(int tabIndex, boolean isVip, byte tabState, boolean userHaveVideo) {
		byte result = 0;
		// Tab 1 depends only on VIP status: 60 for VIP, 61 otherwise.
		if (tabIndex == 1) {
			result = (byte) (isVip ? 60 : 61);
		} else {
			// Other tabs use the state, and having videos picks the odd code: state 3 with videos
			// gives 67. State 4 always gives 68, and any other state leaves 0.
			switch (tabState) {
			case 1:
				result = (byte) (userHaveVideo ? 63 : 62);
				break;
			case 2:
				result = (byte) (userHaveVideo ? 65 : 64);
				break;
			case 3:
				result = (byte) (userHaveVideo ? 67 : 66);
				break;
			case 4:
				result = (byte) 68;
				break;
			}
		}
		return result;
	}
}
