package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.AsyncDetailActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * Job 8's error path: when the account's space runs out after the sign-in (its other phone filled
 * it), the server refuses the pictures; the done page says the cloud space is full and the task
 * list keeps the picture that was not backed up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudSpaceFullTest {
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        new PhoneData();
    }

    @Test
    public void aFullCloudLeavesThePictureNotBackedUp() throws Exception {
        MainActivity main = run.startSignedIn();
        View page = main.getWindow().getDecorView();
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 1) == 2));
        run.account.use(run.account.leftSize());
        assertTrue(run.waitUntil(() -> BackupJobTest.click(page, "Quick backup")));
        // the picture engine's watcher looks again only every 10 s of real time
        boolean shown = false;
        for (int i = 0; i < 6 && !shown; i++) {
            shown = run.waitUntil(() -> AppRun.texts(page).contains("Backup result"));
        }
        assertTrue(shown);

        List<String> done = AppRun.texts(page);
        assertTrue(done.toString(), done.contains("1 item not backed up: cloud space is full"));
        page.findViewById(R.id.btn_show_async).performClick();
        AsyncDetailActivity tasks = (AsyncDetailActivity) run.launch(run.waitForNextScreen());
        assertTrue(run.waitUntil(() -> AppRun.texts(tasks.getWindow().getDecorView()).contains("Tasks (1)")));
    }
}
