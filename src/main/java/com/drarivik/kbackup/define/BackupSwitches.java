/*
 * Reads and writes backup item check states in AppConfig, addressed by (group, item) pairs.
 * isSwitchEnabled and setSwitchEnabled translate data type codes into these pairs. Unmapped types
 * read false, and writes to them are ignored. settings is fetched once when the class loads, so
 * KBackupApplication.mContext must be set before first use. The music visibility helpers combine a
 * config flag with BackupEngineClient counts.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.engine.BackupEngineClient;

public final class BackupSwitches {
    /**
     * Parallel to typeItems: typeItems[i] lists the item indexes of group types[i].
     */
    public static final int[] types = {
            0,
            1
    };

    /**
     * Group 0 has items 0 to 6 and group 1 has items 0 and 1. Items (1,2) and (1,3), used for
     * types 13 and 15, are not listed, so resetSwitches never touches them.
     */
    public static final int[][] typeItems = {
            {
                0, 1, 2, 3, 4, 5, 6
            }, {
                0, 1
            }
    };

    private static AppConfig settings = AppConfig.getInstance(KBackupApplication.mContext);

    /**
     * Each getSwitchXY/setSwitchXY pair reads or writes item Y of group X.
     */
    public static boolean getSwitch00() {
        return settings.isBackupItemChecked(0, 0);
    }

    public static void setSwitch00(boolean flag) {
        settings.setBackupItemChecked(0, 0, flag);
    }

    public static boolean getSwitch03() {
        return settings.isBackupItemChecked(0, 3);
    }

    public static void setSwitch03(boolean flag) {
        settings.setBackupItemChecked(0, 3, flag);
    }

    public static boolean getSwitch01() {
        return settings.isBackupItemChecked(0, 1);
    }

    public static void setSwitch01(boolean flag) {
        settings.setBackupItemChecked(0, 1, flag);
    }

    public static boolean getSwitch02() {
        return settings.isBackupItemChecked(0, 2);
    }

    public static void setSwitch02(boolean flag) {
        settings.setBackupItemChecked(0, 2, flag);
    }

    public static boolean getSwitch04() {
        return settings.isBackupItemChecked(0, 4);
    }

    public static void setSwitch04(boolean flag) {
        settings.setBackupItemChecked(0, 4, flag);
    }

    public static boolean getSwitch05() {
        return settings.isBackupItemChecked(0, 5);
    }

    public static void setSwitch05(boolean flag) {
        settings.setBackupItemChecked(0, 5, flag);
    }

    public static boolean getSwitch06() {
        return settings.isBackupItemChecked(0, 6);
    }

    public static void setSwitch06(boolean flag) {
        settings.setBackupItemChecked(0, 6, flag);
    }

    public static boolean getSwitch10() {
        return settings.isBackupItemChecked(1, 0);
    }

    public static void setSwitch10(boolean flag) {
        settings.setBackupItemChecked(1, 0, flag);
    }

    public static boolean getSwitch11() {
        return settings.isBackupItemChecked(1, 1);
    }

    public static void setSwitch11(boolean flag) {
        settings.setBackupItemChecked(1, 1, flag);
    }

    /**
     * Example: type 2 reads (0,1), type 7 reads (0,6), type 13 reads (1,2). Types without a case,
     * such as 0, 5 or 11, return false.
     */
    public static boolean isSwitchEnabled(int type) {
        boolean result = false;
        switch (type) {
            case 2:
                result = getSwitch01();
                break;
            case 4:
                result = getSwitch03();
                break;
            case 9:
                result = getSwitch04();
                break;
            case 10:
                result = getSwitch05();
                break;
            case 7:
                result = getSwitch06();
                break;
            case 1:
                result = getSwitch00();
                break;
            case 3:
                result = getSwitch02();
                break;
            case 12:
                result = getSwitch10();
                break;
            case 13:
                result = settings.isBackupItemChecked(1, 2);
                break;
            case 14:
                result = getSwitch11();
                break;
            case 15:
                result = settings.isBackupItemChecked(1, 3);
                break;
        }
        return result;
    }

    /**
     * Must mirror isSwitchEnabled's mapping, or a type would write a different pair than it reads.
     */
    public static void setSwitchEnabled(int type, boolean flag) {
        switch (type) {
            case 2:
                setSwitch01(flag);
                break;
            case 4:
                setSwitch03(flag);
                break;
            case 9:
                setSwitch04(flag);
                break;
            case 10:
                setSwitch05(flag);
                break;
            case 7:
                setSwitch06(flag);
                break;
            case 1:
                setSwitch00(flag);
                break;
            case 3:
                setSwitch02(flag);
                break;
            case 12:
                setSwitch10(flag);
                break;
            case 13:
                settings.setBackupItemChecked(1, 2, flag);
                break;
            case 14:
                setSwitch11(flag);
                break;
            case 15:
                settings.setBackupItemChecked(1, 3, flag);
                break;
        }
    }

    /**
     * True if the music new-item flag is off, or switch (1,1) is on, or there is music (type 14)
     * to back up or in the cloud.
     */
    public static boolean shouldShowSwitches() {
        return (!settings.isMusicNewItem()
                || getSwitch11()
                || getMusicCount() > 0);
    }

    /**
     * True only when there is no music (type 14) to back up or in the cloud and the music new-item
     * flag is set. Switch (1,1) is not consulted.
     */
    public static boolean shouldHideSwitches() {
        return (getMusicCount() <= 0 && settings
                .isMusicNewItem());
    }

    /** The songs to back up (phone only) plus those the cloud holds. */
    private static int getMusicCount() {
        BackupEngineClient engine = BackupEngineClient.getInstance();
        return engine.getCountById(14) + engine.getCountByType(14);
    }

    public static void resetSwitches() {
        // Items of type 0 default to checked, all others to unchecked
        for (int idx = 0; idx < types.length; idx++) {
            boolean x = false;
            if (types[idx] == 0) {
                x = true;
            }
            for (int idxx = 0; idxx < typeItems[idx].length; idxx++) {
                settings.setBackupItemChecked(types[idx], typeItems[idx][idxx], x);
            }
        }
        // These run after the loop and override it, so (0,5) and (0,6), the switches for types 10
        // and 7, end unchecked. The final state is (0,0) to (0,4) checked and (0,5), (0,6), (1,0),
        // (1,1) unchecked.
        setSwitch06(false);
        setSwitch05(false);
    }

}
