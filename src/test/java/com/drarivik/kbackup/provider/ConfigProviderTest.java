package com.drarivik.kbackup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.config.BackupSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings changed in the UI process travel through ConfigProvider to the stores of the service
 * process (ConfigPreferences' route outside the service process). Robolectric registers the
 * provider from the manifest, as Android starts it in its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingChangedInTheUiIsKeptForTheServiceAndReadBack() {
        BackupSettings settings = BackupSettings.getInstance(app);
        String store = settings.getPreferences().getName();

        // What ConfigPreferences sends from the UI process when the user changes a setting.
        ConfigProvider.updateBoolean("auto_backup", true, store);
        ConfigProvider.updateInt("auto_backup_time_hour", 7, store);
        ConfigProvider.updateString("backup_path", "/storage/emulated/0/CM_Backup/", store);
        ConfigProvider.updateBoolean("first_time_check_sd", false, "appcfg");

        // The service process reads them from its own stores.
        assertTrue(settings.isAutoBackup());
        assertEquals(7, settings.getAutoBackupHour());
        assertEquals("/storage/emulated/0/CM_Backup/", settings.getBackupPath());
        assertFalse(AppConfig.getInstance(app).isFirstTimeCheckSd());

        // A value the service writes reads back in the UI process through the provider, whole.
        settings.setAutoBackupTime(7, 45);
        assertEquals(45, ConfigProvider.insertInt("auto_backup_time_minute", 0, store));
        assertTrue(ConfigProvider.insertBoolean("auto_backup", false, store));
        assertEquals("/storage/emulated/0/CM_Backup/", ConfigProvider.insertString("backup_path", "", store));
    }

    @Test
    public void readsFallBackToTheCallersDefaultWhereTheProviderHasNoValue() {
        BackupSettings settings = BackupSettings.getInstance(app);
        String store = settings.getPreferences().getName();
        settings.setAutoBackupTime(5, 0);

        // A store the provider does not hold: nothing is written, the default comes back.
        ConfigProvider.updateInt("auto_backup_time_hour", 3, "no_such_store");
        assertEquals(5, settings.getAutoBackupHour());
        assertEquals(9, ConfigProvider.insertInt("auto_backup_time_hour", 9, "no_such_store"));

        // A string stored as null comes back as the caller's default, not as the text "null".
        ConfigProvider.updateString("last_uploaded_p_account", null, store);
        assertEquals("none", ConfigProvider.insertString("last_uploaded_p_account", "none", store));
        assertEquals(null, settings.getLastUploadedPAccount());
    }

    @Test
    public void keysRemovedFromTheUiAreGoneFromTheServiceStore() {
        BackupSettings settings = BackupSettings.getInstance(app);
        String store = settings.getPreferences().getName();
        ConfigProvider.updateString("backup_path", "/sdcard/it's/", store);
        ConfigProvider.updateInt("auto_backup_time_hour", 7, store);

        // What ConfigPreferences.clearKeys sends from the UI process.
        ConfigProvider.deleteKeys(java.util.Arrays.asList("backup_path", "auto_backup_time_hour"), store);

        assertEquals("gone", settings.getPreferences().getString("backup_path", "gone"));
        assertEquals(-1, settings.getPreferences().getInt("auto_backup_time_hour", -1));
    }
}
