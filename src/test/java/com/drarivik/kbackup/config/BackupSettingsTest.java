/*
 * Checks the stored settings through the app's own BackupSettings and AppConfig instances on the
 * Robolectric application: invalid parts of the auto-backup time are refused one by one,
 * last-backup masks under an old key are converted and moved on first read, and item selections
 * are stored as bits.
 */
package com.drarivik.kbackup.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the stored settings rest on: the auto-backup time, the last-backup masks that moved
 * to new keys, and the backup and restore item selections.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void autoBackupTimeKeepsOnlyTheValidParts() {
        BackupSettings settings = BackupSettings.getInstance(app);
        // A valid 6:15 gives the later out-of-range calls known values to fall back on.
        settings.setAutoBackupTime(6, 15);

        // Hour 24 is refused and 6 stays, while minute 59 is stored: each part is checked on its
        // own.
        settings.setAutoBackupTime(24, 59);
        assertEquals(6, settings.getAutoBackupHour());
        assertEquals(59, settings.getAutoBackupMinute());

        // Here the bounds flip: hour 0 is accepted and minute 60 is refused, so 59 stays.
        settings.setAutoBackupTime(0, 60);
        assertEquals(0, settings.getAutoBackupHour());
        assertEquals(59, settings.getAutoBackupMinute());
    }

    @Test
    public void lastBackupMaskOfAnOlderVersionMovesToTheNewKey() {
        BackupSettings settings = BackupSettings.getInstance(app);
        // Older versions kept the contacts state in bit 0 and the result in bit 0x40000.
        settings.putInt("contacts_backup_mask", 0x00040001);
        assertEquals(0x80000001, settings.getContactsBackupMask());
        // The first read resets the old key to 0, and the second read still gives 0x80000001.
        assertEquals(0, settings.getInt("contacts_backup_mask", -1));
        assertEquals(0x80000001, settings.getContactsBackupMask());

        settings.putInt("sms_backup_mask", 0x00000003);
        // The sms value 0x00000003 is converted differently and reads as 0x40000002.
        assertEquals(0x40000002, settings.getSmsBackupMask());
    }

    @Test
    public void backupAndRestoreItemSelectionsAreKeptAsBits() {
        AppConfig config = AppConfig.getInstance(app);
        config.setBackupItemChecked(0, 2, true);
        config.setBackupItemChecked(0, 4, true);

        config.setBackupItemChecked(0, 2, false);
        assertFalse(config.isBackupItemChecked(0, 2));
        assertTrue(config.isBackupItemChecked(0, 4));
        // Clearing an already cleared bit leaves it cleared, so a set call does not toggle.
        config.setBackupItemChecked(0, 2, false);
        assertFalse(config.isBackupItemChecked(0, 2));
        config.setBackupItemChecked(0, 2, true);
        assertTrue(config.isBackupItemChecked(0, 2));
        assertTrue(config.isBackupItemChecked(0, 4));

        // Index 31 is an int's top bit, which must set and clear like any other.
        config.setRestoreItemChecked(31, false);
        assertFalse(config.isRestoreItemChecked(31));
        config.setRestoreItemChecked(31, true);
        assertTrue(config.isRestoreItemChecked(31));
    }
}
