package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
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

/**
 * Job 13: while a backup runs, the main page's title button opens the task list with its running
 * and done tasks; its menu pauses the engine's round and cancels it with items left, which the
 * next Quick backup backs up; pausing and resuming that round, the list follows it to the end;
 * and cancelling the empty list gives the list's own message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TaskListJobTest {
    @Rule
    public final AppRun run = new AppRun();

    private PhoneData phone;

    @Before
    public void setUp() throws Exception {
        phone = new PhoneData();
    }

    /** Taps the main page's title button and opens the task list it starts. */
    private AsyncDetailActivity openTasks(View page) throws Exception {
        page.findViewById(R.id.btn_show_async).performClick();
        return (AsyncDetailActivity) run.launch(shadowOf(run.app).getNextStartedActivity());
    }

    /** Taps Quick backup with the picture uploads held, once one waits: the round cannot end meanwhile. */
    private void quickBackupHeld(View page) throws InterruptedException {
        run.server.filePart.hold("/v1/picture/backup");
        assertTrue(run.waitUntil(() -> BackupJobTest.click(page, "Quick backup")));
        assertTrue(run.waitUntil(() -> run.server.filePart.held() > 0));
    }

    /** Pause all: the engine stops, the held uploads go on, and the round ends with its tasks kept. */
    private void pauseAll(AsyncDetailActivity tasks, BackupEngineClient engine) throws InterruptedException {
        menu(tasks, "Pause all");
        assertTrue(run.waitUntil(engine::isStopping));
        run.server.filePart.hold(null);
        assertTrue(run.waitUntil(() -> engine.getTaskStateA() == 2));
    }

    /** The count a tab of the list shows, as "Tasks (3)". */
    private static int count(AsyncDetailActivity tasks, String tab) {
        for (String text : AppRun.texts(tasks.getWindow().getDecorView())) {
            if (text.startsWith(tab + " (")) {
                return Integer.parseInt(text.substring(tab.length() + 2, text.length() - 1));
            }
        }
        return -1;
    }

    /** Opens the list's menu and taps the entry once the menu offers it (the list learns the round's end late). */
    private void menu(AsyncDetailActivity tasks, String entry) throws InterruptedException {
        View button = tasks.findViewById(R.id.normal_menu);
        assertTrue(run.waitUntil(() -> {
            PopupWindow popup = shadowOf(run.app).getLatestPopupWindow();
            View item = popup == null || !popup.isShowing() ? null : AppRun.find(popup.getContentView(), entry);
            if (item != null && item.isShown() && item.getWidth() > 0) {
                return item.performClick();
            }
            // opens the menu, or closes it when it offers something else
            button.performClick();
            return false;
        }));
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
        quickBackupHeld(page);
        AsyncDetailActivity tasks = openTasks(page);
        assertTrue(run.waitUntil(() -> count(tasks, "Tasks") > 0));

        // Pause all: the engine stops with the unfinished tasks kept, and the main page offers to go on.
        pauseAll(tasks, engine);
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Start all")));
        // Cancel all ends the round with items left. A message and a call arrive: once the engine
        // has counted them, their tiles show them, and Quick backup backs them up with the rest.
        menu(tasks, "Cancel all");
        assertTrue(run.waitUntil(() -> engine.getTaskStateA() == 0));
        phone.sms.add("sms", "thread_id", 9, "address", "5550109", "date", "1700000009000", "type", 1,
                "read", 1, "body", "Hello again");
        phone.callLog.add("calls", "number", "5550109", "type", 1, "date", "1700000019000", "duration", 40);
        for (String uri : new String[] {"content://sms/", "content://call_log/calls"}) {
            run.app.getContentResolver().notifyChange(Uri.parse(uri), null);
        }
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 2) == 1 && PhotoSlimTest.tileCount(main, 3) == 1));
        quickBackupHeld(page);
        AsyncDetailActivity round = openTasks(page);
        assertTrue(run.waitUntil(() -> count(round, "Tasks") > 0));

        // Pause all, then Start all: the list follows the round to its end, where it closes with
        // its done tab listing every row.
        pauseAll(round, engine);
        int rows = count(round, "Tasks") + count(round, "Done");
        menu(round, "Start all");
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Backup result")));
        assertTrue(round.isFinishing());
        assertEquals(0, engine.getTaskStateA());
        // no task is left; a row whose result came in as the pause was tapped may stay in the
        // closed list's Tasks tab (results are dropped while paused)
        assertTrue(engine.getTaskData().isEmpty());
        assertEquals(rows, count(round, "Tasks") + count(round, "Done"));
        // the stand-in holds the picture that the cancelled round left
        assertTrue(run.account.leftSize() < run.account.quota());

        // Cancel all on the empty list: the list's own message.
        AsyncDetailActivity empty = openTasks(page);
        assertTrue(AppRun.texts(empty.getWindow().getDecorView()).contains("Tasks (0)"));
        menu(empty, "Cancel all");
        assertEquals("There is no task to process.", ShadowToast.getTextOfLatestToast());
    }
}
