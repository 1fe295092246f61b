package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.ListView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.shared.locale.LanguageManager;
import com.drarivik.user.core.sdk.usermanager.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Locale;

/** Job 22: from the main page's drawer, settings, language: the pick switches the app's language while the engine is bound, and the account stays signed in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LanguagePickTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void pickingALanguageSwitchesItWithTheEngineBound() throws Exception {
        MainActivity main = run.startSignedIn();
        String token = UserInfo.getInstance(run.app).getToken();
        main.drawerLayout.openDrawer(Gravity.LEFT, false);
        main.findViewById(R.id.settings_layout).performClick();
        SettingActivity settings = (SettingActivity) run.launch(run.waitForNextScreen());
        settings.findViewById(R.id.layout_language).performClick();
        SetLanguageActivity languages = (SetLanguageActivity) run.launch(run.waitForNextScreen());

        ListView list = (ListView) languages.findViewById(R.id.setting_language_list);
        int german = 0;
        while (!"de".equals(LanguageManager.getInstance().getItem(german).getLanguage())) {
            german++;
        }
        list.performItemClick(list.getAdapter().getView(german, null, list), german, german);
        for (int i = 0; i < 10; i++) {
            AppRun.step();
        }
        assertEquals("de", Locale.getDefault().getLanguage());
        // still signed in: the app keeps the token, the server accepts it, the engine is online
        assertEquals(token, UserInfo.getInstance(run.app).getToken());
        assertEquals(0, UserManager.getInstance(run.app).verifyToken(AppRun.EMAIL, token));
        assertTrue(BackupEngineClient.getInstance().isBusy());
    }
}
