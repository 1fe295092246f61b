/*
 * Accumulates per-category failure codes for one backup run in a singleton and sends them, with
 * device and network details, as one "cmb_backup_fail" event. Each category setter records only
 * the first nonzero code. setAllFailStatus overwrites every category not already holding 1, 2, 3
 * or 5. reportBackupFail sends everything, then restores the defaults. The backup key held here is
 * also read by PictureBackupStats, and reporting clears the keys of PackageUploadInfoc and
 * BackupCategoryReport, so this report ends the run's key for those collectors as well.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.kbackup.net.UserInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public final class BackupFailStats {
	// 手机产品型号
	private String model = "";
	// 手机品牌
	private String brand = "";
	// 联系人备份失败的原因
    private byte backupFailContacts = 0;
	// 短信备份失败的原因
    private byte backupFailSms = 0;
	// 通话记录备份失败的原因
    private byte backupFailCallLog = 0;
	// 日历备份失败的原因
    private byte backupFailCalendar = 0;
	// 闹钟备份失败的原因
    private byte backupFailAlarms = 0;
	// 书签备份失败的原因
    private byte backupFailBookmark = 0;
	// 图片备份失败的原因
    private byte backupFailPicture = 0;
	// 字典备份失败的原因
    private byte backupFailDictionary = 0;
	// 音乐备份失败的原因
    private byte backupFailMusic = 0;
	// 云端备份数量
    private long cloudSize = 0;
	// 备份结果
    private int backupResult = 0;
	// 备份时是否启用包备份
    private byte isPackage = 100;

	// 为 true 时 first_time 上报 0，否则上报 1
    private boolean hasReported = false;
    // 单次备份过程的唯一识别码
    private String backupKey = "";
    
    // 备份任务结束时的状态
    private int taskStatus = 0;

	/**
	 * Created eagerly. The class has no explicit constructor, so every field starts at the default
	 * declared above, such as isPackage 100 and taskStatus 0.
	 */
	private static final BackupFailStats instance = new BackupFailStats();

	public static BackupFailStats getInstance() {
		return instance;
	}

	/**
	 * First code wins: once backupFailContacts is nonzero, later calls are ignored until
	 * reportBackupFail resets it to 0. Passing 0 leaves the slot open. Every category setter below
	 * follows the same rule.
	 */
	public final void setBackupFailContacts(byte value) {
	    if (backupFailContacts == 0) {
	        backupFailContacts = value;
	    }
	}

	public final void setBackupFailSms(byte value) {
	    if (backupFailSms == 0) {
	        backupFailSms = value;
	    }
	}

	public final void setBackupFailCallLog(byte value) {
	    if (backupFailCallLog == 0) {
	        backupFailCallLog = value;
	    }
	}

	public final void setBackupFailCalendar(byte value) {
	    if (backupFailCalendar == 0) {
	        backupFailCalendar = value;
	    }
	}

	public final void setBackupFailAlarms(byte value) {
	    if (backupFailAlarms == 0) {
	        backupFailAlarms = value;
	    }
	}

	public final void setBackupFailBookmark(byte value) {
	    if (backupFailBookmark == 0) {
	        backupFailBookmark = value;
	    }
	}

	public final void setBackupFailPicture(byte value) {
	    if (backupFailPicture == 0) {
	        backupFailPicture = value;
	    }
	}

	public final void setBackupFailDictionary(byte value) {
	    if (backupFailDictionary == 0) {
	        backupFailDictionary = value;
	    }
	}
	public final void setBackupFailMusic(byte value) {
        if (backupFailMusic == 0) {
            backupFailMusic = value;
        }
    }

	/**
	 * The int is widened into the long field and sent as cloud_size.
	 */
	public final void setCloudSize(int value) {
	    cloudSize = value;
	}

	public final void setBackupResult(int backupResult) {
		this.backupResult = backupResult;
	}

	public final void setIsPackage(byte v) {
	    isPackage = v;
	}

	/**
	 * Sets hasReported, which makes the next report send first_time 0 instead of 1. It is reset to
	 * false after reporting.
	 */
	public final void markNotFirstTime() {
	    hasReported = true;
	}
	
	public final void setBackupKey(String str) {
		backupKey = str;
	}
	
	/**
	 * PictureBackupStats reads this key on every event it sends. Clearing it in reportBackupFail
	 * therefore also empties backup_key in those events.
	 */
	public final String getBackupKey() {
		return backupKey;
	}
	
	public final void setTaskStatus(int value) {
		this.taskStatus = value;
	}

    /**
     * A host counts as reachable when a name lookup through ServerHost.withHost returns an
     * address; no connection is opened. Any failure gives false, and only UnknownHostException
     * prints a stack trace. InetAddress.getByName performs a DNS query, so the call can block the
     * calling thread.
     */
    private static boolean isHostReachable(String host) {
        try {
            InetAddress addrGoogle = InetAddress.getByName(ServerHost.withHost(host));
            if (addrGoogle != null) {
                return true;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return false;
    }

	// 将状态不是 1、2、3、5 的各项设置为 failStatus
    public final void setAllFailStatus(byte failStatus) {
        // Example with failStatus 7: a category holding 2 keeps it, and one holding 0 or 4 becomes
        // 7. Unlike the single setters, this replaces codes that were already recorded.
        if ((backupFailContacts != 1 && backupFailContacts != 2 && backupFailContacts != 3 && backupFailContacts != 5)) {
            backupFailContacts = failStatus;
        }
        if ((backupFailSms != 1 && backupFailSms != 2 && backupFailSms != 3 && backupFailSms != 5)) {
            backupFailSms = failStatus;
        }
        if ((backupFailCallLog != 1 && backupFailCallLog != 2 && backupFailCallLog != 3 && backupFailCallLog != 5)) {
            backupFailCallLog = failStatus;
        }
        if ((backupFailAlarms != 1 && backupFailAlarms != 2 && backupFailAlarms != 3 && backupFailAlarms != 5)) {
            backupFailAlarms = failStatus;
        }
        if ((backupFailBookmark != 1 && backupFailBookmark != 2 && backupFailBookmark != 3 && backupFailBookmark != 5)) {
            backupFailBookmark = failStatus;
        }
        if ((backupFailDictionary != 1 && backupFailDictionary != 2 && backupFailDictionary != 3 && backupFailDictionary != 5)) {
            backupFailDictionary = failStatus;
        }
        if ((backupFailCalendar != 1 && backupFailCalendar != 2 && backupFailCalendar != 3 && backupFailCalendar != 5)) {
            backupFailCalendar = failStatus;
        }
        if ((backupFailPicture != 1 && backupFailPicture != 2 && backupFailPicture != 3 && backupFailPicture != 5)) {
            backupFailPicture = failStatus;
        }
        if ((backupFailMusic != 1 && backupFailMusic != 2 && backupFailMusic != 3 && backupFailMusic != 5)) {
            backupFailMusic = failStatus;
        }
    }

	public final void reportBackupFail() {
	    // Model and brand are read again at every report and cleared afterwards.
	    DeviceInfo deviceInfo = DeviceInfo.getInstance();
	    model = deviceInfo.getModel();
	    deviceInfo = DeviceInfo.getInstance();
	    brand = deviceInfo.getBrand();
		/*
		 * 如果google不可到达， 用baidu测试
		 */
		Map<String, String> args = new HashMap<String, String>();
		args.put("model", model);
		args.put("brand", brand);

		// net carries the real network type only when one of the three hosts resolves; otherwise
		// it is 0. The hosts are tried in order and the chain stops at the first success, so with
		// no DNS all three lookups fail one after another.
		if (isHostReachable("www.google.com") || isHostReachable("www.baidu.com")
				|| isHostReachable("status.cloud-backup.example"))
			args.put("net", String.valueOf(NetworkUtils.getNetworkType(KBackupApplication.mContext)));
		else
			args.put("net", "0");
		args.put("backup_fail_contacts", "" + backupFailContacts);
		args.put("backup_fail_sms", "" + backupFailSms);
		args.put("backup_fail_call_log", "" + backupFailCallLog);
		args.put("backup_fail_calendar", "" + backupFailCalendar);
		args.put("backup_fail_alarms", "" + backupFailAlarms);
		args.put("backup_fail_bookmark", "" + backupFailBookmark);
		args.put("backup_fail_picture", "" + backupFailPicture);
		args.put("backup_fail_dictionary", "" + backupFailDictionary);
		args.put("backup_fail_music", "" + backupFailMusic);
		args.put("cloud_size", "" + cloudSize);
		args.put("backup_result", "" + backupResult);
		args.put("is_package", "" + isPackage);
		if (!hasReported) {
		    args.put("first_time", String.valueOf(1));
		} else {
		    args.put("first_time", String.valueOf(0));
		}
        args.put("backup_key", backupKey);
        // Inverted flag: new_user is 0 for a new user and 1 otherwise.
        args.put("new_user", String.valueOf(UserInfo.getInstance(KBackupApplication.mContext).isNewUser() ? 0 : 1));
        args.put("task_status", "" + taskStatus);

		InfocInitializer.report(args, "cmb_backup_fail", false);

		// Restores every field to its declared default, so the next run starts empty and the
		// category setters accept new codes again.
		model = "";
        brand = "";
        backupResult = 0;
        backupFailContacts = 0;
        backupFailSms = 0;
        backupFailCallLog = 0;
        backupFailCalendar = 0;
        backupFailAlarms = 0;
        backupFailBookmark = 0;
        backupFailPicture = 0;
        backupFailDictionary = 0;
        backupFailMusic = 0;
        cloudSize = 0;
        isPackage = 100;
        hasReported = false;
        backupKey = "";
        taskStatus = 0;
        // Clears the backup keys in the other collectors too, so their key lives only until this
        // report.
        PackageUploadInfoc.getInstance().setBackupKey("");
        BackupCategoryReport.getDefaultInstance().setBackupKey("");
	}

}
