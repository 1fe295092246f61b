package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.AsyncDetailActivity;
import com.drarivik.kbackup.activity.ExpandSpaceWebActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 8's error path: when the account's space runs out after the sign-in (its other phone filled
 * it), the server refuses the pictures; the done page says the cloud space is full and the task
 * list keeps the picture that was not backed up. Job 13's retry: once more space is bought, the
 * list's Start all backs the picture up.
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

    /** Waits until the condition holds: the picture engine's watcher looks again every 10 s of real time. */
    private boolean waitLong(BooleanSupplier condition) throws InterruptedException {
        boolean held = false;
        for (int i = 0; i < 6 && !held; i++) {
            held = run.waitUntil(condition);
        }
        return held;
    }

    @Test
    public void aFullCloudLeavesThePictureNotBackedUpAndTheTaskListRetriesIt() throws Exception {
        MainActivity main = run.startSignedIn();
        View page = main.getWindow().getDecorView();
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 1) == 2));
        PhotoSlimTest.choose(run, main, "Pictures");
        run.account.use(run.account.leftSize());
        assertTrue(run.waitUntil(() -> BackupJobTest.click(page, "Quick backup")));
        // the refused picture ends the run at once, without waiting for the engine's watcher
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Backup result")));

        List<String> done = AppRun.texts(page);
        assertTrue(done.toString(), done.contains("1 item not backed up: cloud space is full"));

        // The user buys space through the page's Get more space (the operator adds it): the plan
        // page's success has the app read its space again.
        run.account.addQuota(1L << 30);
        assertTrue(BackupJobTest.click(page, "Get more space"));
        ExpandSpaceWebActivity plan = (ExpandSpaceWebActivity) run.launch(run.waitForNextScreen());
        WebView view = plan.currentWebView();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jsbridge://success"));
        assertTrue(run.waitUntil(() -> UserInfo.getInstance(plan).getSpaceLeftSize() == 1L << 30));
        plan.onBackPressed();

        // The task list keeps the picture; its Start all retries it, and the stand-in then holds it.
        page.findViewById(R.id.btn_show_async).performClick();
        AsyncDetailActivity tasks = (AsyncDetailActivity) run.launch(run.waitForNextScreen());
        assertTrue(run.waitUntil(() -> AppRun.texts(tasks.getWindow().getDecorView()).contains("Tasks (1)")));
        tasks.findViewById(R.id.normal_menu).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_start_all).performClick();
        assertTrue(waitLong(() -> run.account.leftSize() < 1L << 30));
        assertTrue(run.waitUntil(() -> AppRun.texts(tasks.getWindow().getDecorView()).contains("Tasks (0)")));
    }
}
