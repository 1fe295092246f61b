package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.AsyncDetailActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;
import com.drarivik.kbackup.engine.BackupEngineClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 13: while a backup runs, the main page's title button opens the task list with its running
 * and done tasks; its menu pauses the engine's round and resumes it to the end, and cancelling the
 * empty list gives the list's own message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TaskListJobTest {
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        new PhoneData();
    }

    /** Opens the list's menu and taps the entry. */
    private void menu(AsyncDetailActivity tasks, int entry) throws InterruptedException {
        tasks.findViewById(R.id.normal_menu).performClick();
        PopupWindow popup = shadowOf(run.app).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        for (int i = 0; i < 10; i++) {
            AppRun.step();
        }
    }

    @Test
    public void theTaskListPausesResumesAndCancelsOnTheEngine() throws Exception {
        MainActivity main = run.startSignedIn();
        View page = main.getWindow().getDecorView();
        BackupEngineClient engine = BackupEngineClient.getInstance();
        // the user taps once the contacts' tile has counted the phone's two contacts
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 1) == 2));
        // every category the phone holds is chosen
        PhotoSlimTest.choose(run, main, "Bookmarks", "Dictionary", "Pictures");
        assertTrue(run.waitUntil(() -> BackupJobTest.click(page, "Quick backup")));
        assertTrue(run.waitUntil(() -> engine.getTaskStateA() == 1));
        page.findViewById(R.id.btn_show_async).performClick();
        AsyncDetailActivity tasks = (AsyncDetailActivity) run.launch(run.waitForNextScreen());
        List<String> shown = AppRun.texts(tasks.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Tasks") && !shown.contains("Tasks (0)"));

        // Pause all: the engine stops with the unfinished tasks kept, and the main page offers to go on.
        menu(tasks, R.id.menu_start_all);
        assertTrue(run.waitUntil(() -> engine.getTaskStateA() == 2));
        assertTrue(AppRun.texts(page).contains("Start all"));
        // Start all: the engine backs up what the pause left, and the list closes at the end.
        menu(tasks, R.id.menu_start_all);
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Backup result")));
        assertTrue(tasks.isFinishing());
        assertEquals(0, engine.getTaskStateA());

        // Cancel all on the empty list: the list's own message.
        page.findViewById(R.id.btn_show_async).performClick();
        tasks = (AsyncDetailActivity) run.launch(run.waitForNextScreen());
        assertTrue(AppRun.texts(tasks.getWindow().getDecorView()).contains("Tasks (0)"));
        menu(tasks, R.id.menu_cancel_all);
        assertEquals("There is no task to process.", ShadowToast.getTextOfLatestToast());
    }
}
