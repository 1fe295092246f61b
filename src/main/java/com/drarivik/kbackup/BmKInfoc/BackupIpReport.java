/*
 * Sends one "cmb_backup_ip" event with three return codes from the caller and a network-type byte.
 * The byte comes from pinging two fixed hosts through PingHelper. It is 0 when both pings give 0
 * ms, and otherwise it is DeviceInfo's current network type. Both ping processes are torn down
 * before the map is built and passed to InfocInitializer.report.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class BackupIpReport {
    
    public static BackupIpReport instance = new BackupIpReport();
    
    public static BackupIpReport getInstance(){
        return instance;
    }
    
    /**
     * Synchronized, so calls on the same instance run one at a time and never start two pairs of
     * ping processes at once.
     */
    public final synchronized void reportBackupIp(int retcode, int ipErrCode, int backupErrCode) {
        PingHelper iaPing = new PingHelper("8.8.8.8");
        PingHelper sinaPing = new PingHelper("4.4.4.4");
        
        // 两个地址都无法ping通时记为0，否则取当前网络类型
        byte cmbNetType = iaPing.ping() == 0 && sinaPing.ping() == 0
                ? (byte) 0 : DeviceInfo.getInstance().getNetworkType2();
        // The second ping runs only when the first returned 0, because && short-circuits. For a
        // helper that never started a process, destroyProcess only clears its field.
        iaPing.destroyProcess(); 
        sinaPing.destroyProcess();
        
        
        Map<String, String> BmKInfocData =  new HashMap<String, String>();
        
        BmKInfocData.put("input_retcode",  String.valueOf(retcode));
        BmKInfocData.put("get_ip_retcode",  String.valueOf(ipErrCode));
        BmKInfocData.put("backup_ip_retcode",  String.valueOf(backupErrCode));
        BmKInfocData.put("net2",  String.valueOf(cmbNetType));
    
        InfocInitializer.report(BmKInfocData, "cmb_backup_ip", true);
    }
}
