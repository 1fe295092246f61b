/*
 * Reads the current backup-type switches from BackupSwitches and sends them as one selection
 * event; report is static and keeps no state of its own.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.define.BackupSwitches;

import java.util.HashMap;
import java.util.Map;

public final class FirstSelectInfoc{

    private static final FirstSelectInfoc instance = new FirstSelectInfoc();

    public static FirstSelectInfoc getInstance() {
	    return instance;
    }
    
	public static void report(){

        Map<String, String> reportMap = new HashMap<String, String>();

        // A switch that returns true is sent as "0", false as "1". The getters do not follow key
        // order: calendar, alarm, bookmark and dictionary read switches 03, 04, 05 and 06, while
        // picture reads switch 10.
        reportMap.put("select_contacts", String.valueOf(BackupSwitches.getSwitch00() ? 0 : 1));
        reportMap.put("select_sms", String.valueOf(BackupSwitches.getSwitch01() ? 0 : 1));
        reportMap.put("select_call_log", String.valueOf(BackupSwitches.getSwitch02() ? 0 : 1));
        reportMap.put("select_picture", String.valueOf(BackupSwitches.getSwitch10() ? 0 : 1));
        reportMap.put("select_calendar", String.valueOf(BackupSwitches.getSwitch03() ? 0 : 1));
        reportMap.put("select_alarm", String.valueOf(BackupSwitches.getSwitch04() ? 0 : 1));
        reportMap.put("select_dictionary", String.valueOf(BackupSwitches.getSwitch06() ? 0 : 1));
        reportMap.put("select_bookmark", String.valueOf(BackupSwitches.getSwitch05() ? 0 : 1));

        InfocInitializer.report(reportMap, "cmb_firstselect_backup", false);
	}
	
}
