package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 1: the main page's drawer entries, from the start and from the done page that the
 * backup-finished notification opens; the done page's fade loop ends once the page is left.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainPageTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void drawerEntriesLandOnTheirPagesAndTheDonePageStopsItsAnimation() throws Exception {
        MainActivity main = run.startSignedIn();
        assertEquals(0, main.contentController.getPageType());
        pickDrawerEntry(main, R.id.main_drawer_gocloud_layout);
        assertEquals(2, main.contentController.getPageType());
        // the header shows the account and its cloud space, then the phone and its storage again
        assertEquals(AppRun.EMAIL, header(main, R.id.tv_user_info_device_name_text_view));
        assertTrue(header(main, R.id.tv_user_info_left_text_view).matches("Cloud .*/5\\.0GB"));
        pickDrawerEntry(main, R.id.main_drawer_gohome_layout);
        assertEquals(0, main.contentController.getPageType());
        assertEquals("robolectric", header(main, R.id.tv_user_info_device_name_text_view));
        assertTrue(header(main, R.id.tv_user_info_left_text_view).startsWith("Phone "));

        // the backup-finished notification's extras, as the start hands them to the main page
        main = (MainActivity) run.launch(new Intent(run.app, MainActivity.class).putExtra("type", "backup"));
        final MainActivity done = main;
        assertTrue(run.waitUntil(() -> done.contentController.getPageType() == 1));
        assertTrue(running(AnimationThread.class));

        pickDrawerEntry(main, R.id.main_drawer_gocloud_layout);
        assertEquals(2, main.contentController.getPageType());
        assertTrue(run.waitUntil(() -> !running(AnimationThread.class)));
    }

    /** The user opens the drawer and taps an entry; the drawer's slide ends at once. */
    private static void pickDrawerEntry(MainActivity main, int entry) throws InterruptedException {
        main.drawerLayout.openDrawer(Gravity.LEFT, false);
        main.findViewById(entry).performClick();
        main.drawerLayout.closeDrawer(Gravity.LEFT, false);
        for (int i = 0; i < 10; i++) {
            AppRun.step();
        }
    }

    /** The shown text of a header view. */
    private static String header(MainActivity main, int id) {
        TextView text = main.findViewById(id);
        assertTrue(text.isShown());
        return text.getText().toString();
    }

    /** Whether a thread of the app's of this type still runs. */
    static boolean running(Class<? extends Thread> type) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (type.isInstance(thread) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
