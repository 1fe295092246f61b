/*
 * Collects SIM and phone-number facts set by callers into a singleton, sends them as one
 * "cmb_backup_phone_no" event, and then resets them.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PhoneNoStats {
	private int networkType;
	private String mcc;
	private String mnc;
	private int simState;
	private int phoneType;
	private boolean hasPhoneNo;
	
	private static final PhoneNoStats instance = new PhoneNoStats();

	public static PhoneNoStats getInstance() {
		return instance;
	}
	
	public final void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public final void setHasPhoneNo(boolean hasNo) {
		hasPhoneNo = hasNo;
	}
	public final void setMnc(String mnc) {
		this.mnc = mnc;
	}
	public final void setNetworkType(int type) {
		networkType = type;
	}
	public final void setSimState(int state) {
		simState = state;
	}
	public final void setPhoneType(int type) {
		phoneType = type;
	}
	public final void reportPhoneNo() {
		Map<String, String> args = new HashMap<String, String>();
		// phone_no is 1 when setHasPhoneNo(true) was the last call, and 0 otherwise.
		if (hasPhoneNo) {
		    args.put("phone_no", String.valueOf(1));
        } else {
            args.put("phone_no", String.valueOf(0));
        }
		// mcc and mnc are null until they are set. Each report resets them to "-1" rather than
		// null.
		args.put("no_mcc", mcc);
		args.put("no_mnc", mnc);
        args.put("networktype", "" +  networkType);
    
        args.put("simstate", "" + simState);
        args.put("phonetype", "" + phoneType);
                
        InfocInitializer.report(args, "cmb_backup_phone_no", false);
        hasPhoneNo = false;
        networkType = 0;
        simState = 0;
        phoneType = 0;
        mcc = "-1";
        mnc = "-1";
	}
}
