package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.shared.locale.LanguageManager;
import com.drarivik.stubserver.Exchange;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Job 22: from the main page's drawer, settings, language: the pick switches the app's language
 * while the engine is bound and stays once the engine's reload has pulled the account's status,
 * Back from the settings sends it, and the account stays signed in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LanguagePickTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void pickedLanguageStaysThroughTheReloadAndIsSentOnBack() throws Exception {
        MainActivity main = run.startSignedIn();
        UserInfo user = UserInfo.getInstance(run.app);
        String token = user.getToken();
        // a first pick, sent on Back, leaves the account's settings on the server
        back(pick(main, "de"));

        ActivityController<SettingActivity> settings = pick(main, "es");
        assertEquals("es", BackupSettings.getInstance(run.app).loadLocale(run.app).getLanguage());
        assertEquals("es", Locale.getDefault().getLanguage());
        String row = ((TextView) settings.get().findViewById(R.id.language_name)).getText().toString();
        assertTrue(row, row.startsWith("español"));
        back(settings);
        URL stored = new URL(run.server.getHost() + "/v1/preference/restore?user=" + AppRun.EMAIL + "&token=" + token);
        String held = new String(Exchange.readAll(stored.openStream()), StandardCharsets.UTF_8);
        assertTrue(held, held.contains("\\\"language\\\":\\\"es\\\""));
        // still signed in: the app keeps the token, the server accepts it, the engine is online
        assertEquals(token, user.getToken());
        assertEquals(0, UserManager.getInstance(run.app).verifyToken(AppRun.EMAIL, token));
        assertTrue(BackupEngineClient.getInstance().isBusy());
    }

    /** Settings, Language, the pick; back on the settings once the engine's reload has pulled the account's status (its quota). */
    private ActivityController<SettingActivity> pick(MainActivity main, String language) throws Exception {
        main.drawerLayout.openDrawer(Gravity.LEFT, false);
        main.findViewById(R.id.settings_layout).performClick();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, run.waitForNextScreen()).setup();
        settings.get().findViewById(R.id.layout_language).performClick();
        SetLanguageActivity languages = (SetLanguageActivity) run.launch(run.waitForNextScreen());
        ListView list = (ListView) languages.findViewById(R.id.setting_language_list);
        int item = 0;
        while (!language.equals(LanguageManager.getInstance().getItem(item).getLanguage())) {
            item++;
        }
        run.account.addQuota(1L << 30);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        UserInfo user = UserInfo.getInstance(run.app);
        assertTrue(run.waitUntil(() -> user.getSpaceQuota() == run.account.quota()));
        languages.finish();
        settings.pause().resume();
        return settings;
    }

    /** Back from the settings, until their upload has succeeded. */
    private void back(ActivityController<SettingActivity> settings) throws Exception {
        settings.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(run.waitUntil(() -> !UserInfo.getInstance(run.app).isSettingBackupFail("setting_backup_fail")));
    }
}
