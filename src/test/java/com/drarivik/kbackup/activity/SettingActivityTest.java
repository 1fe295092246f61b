/*
 * Tests the settings, language and auto-backup-items screens on Robolectric's application without
 * the AppRun rule. Before each test the screens' client is linked to the engine's settings side
 * through a handler on the main looper. After each test that link is removed and the default
 * locale restored. Each test first stores the values it starts from. It then builds its screen
 * with Robolectric.buildActivity(...).setup(), which runs create, start and resume. Finally it
 * clicks views and checks both what the views show and what BackupSettings holds. The language
 * test changes the process-wide default locale, which is why the locale is saved and put back.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.ScreenClientLink;
import com.drarivik.shared.locale.LanguageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The settings the user toggles on the settings screen, the language picked on the language
 * screen, and the auto-backup items kept for any network or Wi-Fi only; the engine's settings
 * side is joined to the screens' client as the bound service joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the screens read and write, as the assertions on it after each click show.
     */
    private final BackupSettings settings = BackupSettings.getInstance(app);
    /**
     * Captured when the instance is built; JUnit builds a new instance per test, so this is the
     * locale from before the test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void connectEngine() {
        ScreenClientLink.connectSettings(app, new Handler(Looper.getMainLooper()));
    }

    @After
    public void disconnectEngine() {
        ScreenClientLink.disconnect();
        // Puts the locale back, so a test that follows does not run in the language picked here.
        Locale.setDefault(locale);
    }

    @Test
    public void autoBackupSwitchTurnsTheScheduleOnAndOff() {
        // Starts with auto backup off and the manual notice on, so the switch can be seen turning
        // both.
        settings.setAutoBackup(false);
        settings.setBackupNotify(true);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox autoBackup = (CheckBox) screen.findViewById(R.id.check_auto_backup);
        CheckBox backupNotify = (CheckBox) screen.findViewById(R.id.check_backup_notify);
        View autoBackupRows = screen.findViewById(R.id.layout_auto_backup_settings);
        assertFalse(autoBackup.isChecked());
        assertEquals(View.GONE, autoBackupRows.getVisibility());
        assertTrue(backupNotify.isChecked());

        // Turning auto backup on also turns on power protection and the auto-backup notice, and
        // turns off the notice for a backup the user starts.
        autoBackup.performClick();
        assertTrue(settings.isAutoBackup());
        assertTrue(settings.isPowerProtection());
        assertTrue(settings.isAutoBackupNotify());
        assertTrue(autoBackup.isChecked());
        assertEquals(View.VISIBLE, autoBackupRows.getVisibility());
        assertTrue(((CheckBox) screen.findViewById(R.id.check_power_protection)).isChecked());
        // with auto backup on, the notice of a backup the user starts is turned off
        assertFalse(backupNotify.isChecked());
        assertFalse(settings.isBackupNotify());

        // Turning it off again restores the manual notice to on.
        autoBackup.performClick();
        assertFalse(settings.isAutoBackup());
        assertFalse(autoBackup.isChecked());
        assertEquals(View.GONE, autoBackupRows.getVisibility());
        assertTrue(backupNotify.isChecked());
        assertTrue(settings.isBackupNotify());
    }

    @Test
    public void reportInfoBoxFlipsTheStoredChoiceAndRowsOpenTheirScreens() {
        settings.setAllowedReportInfo(true);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox report = (CheckBox) screen.findViewById(R.id.check_allowreport);
        assertTrue(report.isChecked());

        report.performClick();
        assertFalse(report.isChecked());
        assertFalse(settings.isAllowedReportInfo());
        report.performClick();
        assertTrue(settings.isAllowedReportInfo());

        // Each row starts its own screen; nextScreen takes the started intents in the order the
        // clicks started them.
        screen.findViewById(R.id.layout_language).performClick();
        assertEquals(SetLanguageActivity.class.getName(), nextScreen(screen));
        screen.findViewById(R.id.layout_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextScreen(screen));
        screen.findViewById(R.id.layout_backup_config).performClick();
        assertEquals(SelectAutoBackupItemsActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void pickedLanguageIsSavedAndMarked() {
        // No language has been saved yet, so the screen follows the system's.
        SetLanguageActivity screen = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        // with no language saved the screen follows the system's and offers help translating
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_language).getVisibility());

        ListView list = (ListView) screen.findViewById(R.id.setting_language_list);
        // The list's rows follow LanguageManager's order: clicking this position saves "de".
        int german = indexOf("de");
        list.performItemClick(list.getAdapter().getView(german, null, list), german, german);

        AccountInfo saved = settings.loadLocale(app);
        assertEquals("de", saved.getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        // the screen is built again in the new language: the pick is marked, no other row is
        list = (ListView) screen.findViewById(R.id.setting_language_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only the German row's box is ticked; every other row must be unticked.
            assertEquals(i == german, ((CheckBox) row.findViewById(R.id.language_check)).isChecked());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.layout_language).getVisibility());
    }

    @Test
    public void autoBackupItemsKeepTheirNetworkGroupWhenTicked() {
        // The high bits set the group shown below: the contacts mask lands under Wi-Fi only and
        // the messages mask under any network. The low bit marks the item ticked.
        settings.setContactsBackupMask(0x40000001);
        settings.setSmsBackupMask(0x80000002);
        SelectAutoBackupItemsActivity screen = Robolectric.buildActivity(SelectAutoBackupItemsActivity.class)
                .setup().get();
        ListView list = (ListView) screen.findViewById(R.id.select_auto_backup_items_list);
        // any network: messages only; Wi-Fi only: contacts first, then the rest
        assertEquals(app.getString(R.string.str_any_net_auto_backup), rowTitle(list, 0));
        assertEquals(app.getString(R.string.str_sms), rowTitle(list, 1));
        assertEquals(app.getString(R.string.str_only_wifi_auto_backup), rowTitle(list, 2));
        assertEquals(app.getString(R.string.str_contacts), rowTitle(list, 3));

        // Unticking contacts clears only its low bit, 0x40000001 to 0x40000000, so it keeps its
        // group. Messages stay ticked, so auto backup stays on.
        rowBox(list, 3).performClick();
        assertEquals(0x40000000, settings.getContactsBackupMask());
        assertEquals(0x80000002, settings.getSmsBackupMask());
        assertTrue(settings.isAutoBackup());

        // with no item left ticked, auto backup goes off and a started backup gives its notice
        rowBox(list, 1).performClick();
        assertEquals(0x80000000, settings.getSmsBackupMask());
        assertFalse(settings.isAutoBackup());
        assertFalse(settings.isAutoBackupNotify());
        assertTrue(settings.isBackupNotify());
    }

    /**
     * Takes the next intent the screen started. With none started the intent is null and
     * getComponent throws.
     */
    private static String nextScreen(android.app.Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /**
     * Linear search over LanguageManager's items; an absent language fails the test with its code
     * as the message.
     */
    private static int indexOf(String language) {
        LanguageManager languages = LanguageManager.getInstance();
        for (int i = 0; i < languages.getCount(); i++) {
            if (language.equals(languages.getItem(i).getLanguage())) {
                return i;
            }
        }
        throw new AssertionError(language);
    }

    /**
     * A cell row has a title view; a header row has only the section view, so that one is read
     * instead.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView title = (TextView) row.findViewById(R.id.select_auto_backup_list_cell_title);
        if (title == null) {
            title = (TextView) row.findViewById(R.id.select_auto_backup_items_section);
        }
        return title.getText().toString();
    }

    /**
     * A fresh row view from the adapter, not the one on screen; the changed masks show its box's
     * click reaches the settings.
     */
    private static View rowBox(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.select_auto_backup_list_cell_checkbox);
    }
}
