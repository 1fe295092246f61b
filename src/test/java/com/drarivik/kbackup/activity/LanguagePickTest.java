package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.ListView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.shared.locale.LanguageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Locale;

/** Job 22: from the main page's drawer, settings, language: the pick switches the app's language while the engine is bound. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LanguagePickTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void pickingALanguageSwitchesItWithTheEngineBound() throws Exception {
        MainActivity main = run.startSignedIn();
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
    }
}
