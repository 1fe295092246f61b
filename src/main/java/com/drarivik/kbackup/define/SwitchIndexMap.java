/*
 * Restore-side counterpart of BackupSwitches: translates data type codes into single restore item
 * indexes in AppConfig and reads or writes their checked state. Unmapped types read false, and
 * writes to them are ignored. settingsStore is fetched when the class loads, so
 * KBackupApplication.mContext must be set first.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.AppConfig;

public final class SwitchIndexMap {
    private static AppConfig settingsStore = AppConfig.getInstance(KBackupApplication.mContext);

    /**
     * Mapping: 1→0, 2→1, 3→2, 4→3, 9→4, 10→5, 12→6, 7→7, 13→8, 14→9, 15→10. For example, type 7
     * reads restore index 7 and type 12 reads index 6.
     */
    public static boolean isSwitchEnabled(int type){
        boolean result = false;
        switch (type) {
            case 2:
                result = settingsStore.isRestoreItemChecked(1);
                break;
            case 4:
                result = settingsStore.isRestoreItemChecked(3);
                break;
            case 9:
                result = settingsStore.isRestoreItemChecked(4);
                break;
            case 10:
                result = settingsStore.isRestoreItemChecked(5);
                break;
            case 7:
                result = settingsStore.isRestoreItemChecked(7);
                break;
            case 1:
                result = settingsStore.isRestoreItemChecked(0);
                break;
            case 3:
                result = settingsStore.isRestoreItemChecked(2);
                break;
            case 12:
                result = settingsStore.isRestoreItemChecked(6);
                break;
            case 13:
                result = settingsStore.isRestoreItemChecked(8);
                break;
            case 14:
                result = settingsStore.isRestoreItemChecked(9);
                break;
            case 15:
                result = settingsStore.isRestoreItemChecked(10);
                break;
        }
        return result;
    }

    /**
     * Must keep the same mapping as isSwitchEnabled, or a type would write a different index than
     * it reads.
     */
    public static void setSwitchEnabled(int type, boolean flag) {
        switch (type) {
            case 2:
                settingsStore.setRestoreItemChecked(1, flag);
                break;
            case 4:
                settingsStore.setRestoreItemChecked(3, flag);
                break;
            case 9:
                settingsStore.setRestoreItemChecked(4, flag);
                break;
            case 10:
                settingsStore.setRestoreItemChecked(5, flag);
                break;
            case 7:
                settingsStore.setRestoreItemChecked(7, flag);
                break;
            case 1:
                settingsStore.setRestoreItemChecked(0, flag);
                break;
            case 3:
                settingsStore.setRestoreItemChecked(2, flag);
                break;
            case 12:
                settingsStore.setRestoreItemChecked(6, flag);
                break;
            case 13:
                settingsStore.setRestoreItemChecked(8, flag);
                break;
            case 14:
                settingsStore.setRestoreItemChecked(9, flag);
                break;
            case 15:
                settingsStore.setRestoreItemChecked(10, flag);
                break;
        }
    }
}
