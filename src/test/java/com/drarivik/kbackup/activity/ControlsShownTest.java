package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 1 as laid out: from the start, the controls that the jobs tap show something, so they take
 * room on the screen: the guide's button, sign-in's Log in and Forgot password, the drawer's rows
 * and the settings screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ControlsShownTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void tappedControlsHaveASize() throws Exception {
        MainActivity main = run.startUntil(MainActivity.class, shown -> {
            if (shown instanceof NewFeatureActivity) {
                assertLaidOut(shown, R.id.new_feature_btn);
            } else if (shown instanceof UserLoginActivity) {
                assertLaidOut(shown, R.id.tv_login, R.id.tv_forgetkey);
            }
            AppRun.actAsUser(shown);
        });
        main.drawerLayout.openDrawer(Gravity.LEFT, false);
        assertLaidOut(main, R.id.main_drawer_gohome_layout, R.id.main_drawer_gocloud_layout,
                R.id.expand_space_layout, R.id.settings_layout, R.id.upgrade_layout, R.id.rate_layout,
                R.id.feedback_layout, R.id.about_layout);

        main.findViewById(R.id.settings_layout).performClick();
        SettingActivity settings = (SettingActivity) run.launch(run.waitForNextScreen());
        assertLaidOut(settings, R.id.layout_language, R.id.check_auto_backup, R.id.layout_feedback,
                R.id.layout_about);
    }

    /** After a layout pass, each view is shown and has a width and a height. */
    private static void assertLaidOut(Activity screen, int... ids) throws InterruptedException {
        AppRun.step();
        for (int id : ids) {
            View view = screen.findViewById(id);
            String name = screen.getResources().getResourceEntryName(id);
            assertTrue(name + " is shown", view.isShown());
            assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight(),
                    view.getWidth() > 0 && view.getHeight() > 0);
        }
    }
}
