package com.drarivik.kbackup.videomove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.backup.MediaStoreProvider;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.openapi.RecordHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Job 16: from the start, the video move page waits for the phone's video scan and lists the
 * videos by age; the move checks the account's space left on the stand-in, backs the chosen videos
 * up to it, frees their space on the phone and counts them on its done page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoMoveJobTest {
    @Rule
    public final AppRun run = new AppRun();
    private MediaStoreProvider media;
    private File week;
    private File month;
    private File old;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        long day = 24L * 3600L;
        long now = System.currentTimeMillis() / 1000L;
        week = new File(camera, "week.mp4");
        old = new File(camera, "old.mp4");
        month = new File(camera, "month.mp4");
        media.addVideo(week, 3000, now - 7 * day, 5000);
        media.addVideo(month, 2000, now - 30 * day, 5000);
        media.addVideo(old, 6000, now - 800 * day, 5000);
    }

    @After
    public void tearDown() {
        media.shutdown();
    }

    @Test
    public void theChosenVideosMoveToTheCloud() throws Exception {
        // The user has moved videos before, so the drawer offers the page at once; the phone's
        // video scan is still running.
        BackupSettings.getInstance(run.app).setEnabledFor("key_video_move_used", true);
        media.videoScan = new CountDownLatch(1);
        MainActivity main = run.startSignedIn();
        main.findViewById(R.id.main_drawer_govideo_layout).performClick();
        Intent next = run.waitForNextScreen();
        assertEquals(VideoMoveActivity.class.getName(), next.getComponent().getClassName());
        VideoMoveActivity screen = (VideoMoveActivity) run.launch(next);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list_photo_trim);
        assertFalse(list.isShown());

        // When the scan ends, the page lists the videos by age.
        media.videoScan.countDown();
        assertTrue(run.waitUntil(list::isShown));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // The old video's group unticked, the two of this month are chosen: 5000 bytes, more than
        // the account has left.
        list.getExpandableListAdapter().getGroupView(1, true, null, list)
                .findViewById(R.id.photo_trim_check).performClick();
        // a row of the unticked group, reused for a row of chosen videos, drops the unticked cover
        View row = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        list.getExpandableListAdapter().getChildView(0, 0, false, row, list);
        assertNull(row.findViewById(R.id.photo_trim_item_cover).getBackground());
        long taken = run.account.leftSize() - 4999;
        run.account.use(taken);
        View move = screen.findViewById(R.id.photo_trim_button_trim);
        move.performClick();
        assertTrue(run.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_space) != null));
        assertTrue(week.exists() && month.exists());

        // With the space back, on Wi-Fi and charging, the move goes.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_to_select).performClick();
        run.account.use(-taken);
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        run.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        String[] md5s = {RecordHelper.getFileHash(week), RecordHelper.getFileHash(month)};
        move.performClick();
        assertTrue(run.waitUntil(() -> !week.exists() && !month.exists()));
        for (String md5 : md5s) {
            assertNotNull(run.server.filePart.stored(run.account, "v2", md5));
        }
        assertTrue(old.exists());
        // the done page: the two moved, their size, no failure
        View page = screen.getWindow().getDecorView();
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("2 videos moved to the cloud.")));
        List<String> texts = AppRun.texts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Videos moved to the cloud", "4.88KB")));
        assertFalse(texts.toString(), texts.toString().contains("failed"));
    }
}
