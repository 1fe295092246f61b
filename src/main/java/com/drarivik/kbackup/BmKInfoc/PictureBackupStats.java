/*
 * Sends "cmb_backup_picture" events the same way as the music collector, but also attaches
 * taskStatus and the run's backup key. The key is fetched from BackupFailStats on every send, so
 * each event carries whatever key that collector holds at that moment, or an empty key once it has
 * reported. Map and result reports reset the fields, with taskStatus returning to 8. Progress
 * reports leave the fields as they are.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PictureBackupStats {
    private Context context = null;
    private byte backupType = 0;
    private String pictureCode = "";
    private short pictureCount = 0;
    // 单次备份过程唯一识别码
    private String backupKey = "";
    // 备份任务状态，默认为 8
    private int taskStatus = 8;

    private static final PictureBackupStats instance = new PictureBackupStats();

    public static PictureBackupStats getInstance() {
        return instance;
    }

    private PictureBackupStats() {
        this.context = AppContextHolder.context;
    }

    public final void setBackupType(byte value) {
        this.backupType = value;
    }
    
    /**
     * The value holds until the next map or result report sets it back to 8.
     */
    public final void setTaskStatus(int value) {
        this.taskStatus = value;
    }
    
    /**
     * One event per entry. A null or empty map returns without resetting. Counts above 32767 wrap
     * when narrowed to short.
     */
    public final void reportPictureMap(Map<String, Integer> map) {
        if (map == null || map.size() == 0) {
			return;
		}

		Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            pictureCount = ((Integer) entry.getValue()).shortValue();
            pictureCode = (String) entry.getKey();
            this.reportPictureBackup();
        }

        this.resetPicture();
    }

    public final void reportPictureResult(int backupCount) {
        pictureCode = "success";
        pictureCount = (short) backupCount;
        this.reportPictureBackup();
        this.resetPicture();
    }

    public final void reportPictureProgress(int count) {
        pictureCode = "success";
        pictureCount = (short) count;
        this.reportPictureBackup();
    }

    private void resetPicture() {
        this.backupType = 0;
        this.pictureCode = "";
        this.pictureCount = 0;
        this.taskStatus = 8;
    }

    private void reportPictureBackup() {
        Map<String, String> args = new HashMap<String, String>();
        // The key is fetched again at each send instead of being cached, and this is the only
        // place the field is set.
        this.backupKey = BackupFailStats.getInstance().getBackupKey();
        args.put("backup_type", String.valueOf(backupType));
        args.put("picture_code", pictureCode);
        args.put("picture_count", String.valueOf(pictureCount));
        args.put("backup_key", backupKey);
        args.put("task_status", "" + taskStatus);
        
        InfocInitializer.report(args, "cmb_backup_picture", false);
    }
}
