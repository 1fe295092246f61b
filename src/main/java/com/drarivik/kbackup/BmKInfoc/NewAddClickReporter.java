/*
 * Sends the "cmb_new_add_click" event with one new_show value derived from backup preferences. The
 * static reportNewAddClick reads the application context itself and needs no instance.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计插入点点击情况  单例模式
 * 
 */
public final class NewAddClickReporter {

    /**
     * It's instance.
     */
    private static final NewAddClickReporter instance = new NewAddClickReporter();

    /**
     * Get instance.
     */
    public static NewAddClickReporter getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public NewAddClickReporter() {

    }

    /**
     * 统计插入点点击情况。
     */
    public static void reportNewAddClick() {
        Context applicationContext = KBackupApplication.mContext;

        BackupPrefs prefs = BackupPrefs.getInstance(applicationContext);
        // 没有显示过新标记时不上报
        if (!prefs.isShowedNewFlag()) {
            // Nothing is sent unless the new-flag marker was shown.
            return;
        }

        int isNewShow = 1;
        // new_show is 0 only when the backup dialog was shown exactly once and the add button was
        // never clicked; e.g. count 1 with no click gives 0, count 2 gives 1.
        if (prefs.getBackupDialogShowCount() == 1 && !prefs.hasClickAddBtn() ) {
            isNewShow = 0;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("new_show", isNewShow + "");

        InfocInitializer.report(map, "cmb_new_add_click", true);
    }
}
