/*
 * Drives the app end to end under Robolectric: setUp puts a video, a song and a picture on the
 * simulated external storage, then the one test signs in, runs a quick backup and walks the cloud
 * detail screens for contacts, music, pictures and videos, in that order. Each section builds on
 * the previous one, because the backup fills the account's cloud records and the later space
 * checks compare against what earlier deletions left. Screens are opened by taking the next
 * started intent from the AppRun rule and launching it. Delete prompts are confirmed through
 * Robolectric's latest dialog.
 */
package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.CloudDetailActivity;
import com.drarivik.kbackup.adapter.CategoryItem;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.engine.EngineConnection;
import com.drarivik.kbackup.utils.ActivityUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Job 11, from the start against the stand-in: after a backup, the cloud detail screens list what
 * the stand-in holds, download or show an item and delete one (contacts, music, pictures, then
 * the videos that a video move put there).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudDetailJobTest {
    /**
     * The song's size, 200 * 1024 = 204800 bytes; the music section expects used space to fall by
     * exactly this much, so it must match the size given to addSong.
     */
    private static final int SONG_BYTES = 200 * 1024;
    @Rule
    public final AppRun run = new AppRun();
    /**
     * Kept as a field so the video section can wait for this file to disappear from storage after
     * the move.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        // Media times are in seconds since the epoch, hence the division by 1000; the video is
        // dated 7 * 24 * 3600 seconds, one week, back.
        video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sea.mp4");
        PhoneData phone = new PhoneData();
        phone.media.addVideo(video, 3000, System.currentTimeMillis() / 1000L - 7 * 24 * 3600L, 5000);
        // The artist given here is the second text the music list is expected to show beside the
        // file name.
        phone.media.addSong(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), SONG_BYTES,
                System.currentTimeMillis() / 1000L - 3600L, 180000, "Cy Park");
        // 4096 bytes is what the preview later shows as 4.0KB (4096 / 1024) for b.jpg.
        phone.media.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg"), 4096,
                System.currentTimeMillis() / 1000L - 10);
    }

    /** The first cell of the first day's grid of a video list. */
    private static View cell(ExpandableListView days) {
        // getChildView builds a fresh row view for the first child of group 0 rather than reading
        // one on screen, so each call gives new views; the grid inside it holds the day's cells.
        GridView grid = days.getExpandableListAdapter().getChildView(0, 0, false, null, days).findViewById(R.id.center_gridview);
        // Builds cell 0 with no view to recycle, again a fresh view each time.
        return grid.getAdapter().getView(0, null, grid);
    }

    /** Confirms the shown delete prompt. */
    private static void confirmDelete(Activity screen) throws InterruptedException {
        // The step runs before the latest dialog is read; each caller clicks a delete button just
        // before, which is expected to raise the prompt.
        AppRun.step();
        // The prompt's button is found in the dialog's own view tree by its label, not by id.
        BackupJobTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.btn_manage_delete));
    }

    @Test
    public void cloudDetailScreensListDownloadAndDelete() throws Exception {
        // the user has moved videos before, so the drawer offers the video page at once
        BackupSettings.getInstance(run.app).setEnabledFor("key_video_move_used", true);
        MainActivity main = run.startSignedIn();
        EngineConnection.acrossProcesses();
        View page = main.getWindow().getDecorView();
        // the song and the picture are chosen too
        assertTrue(run.waitUntil(() -> BackupEngineClient.getInstance().getCountById(14) == 1));
        PhotoSlimTest.choose(run, main, "Music", "Pictures");
        // Wrapped in waitUntil so the click is retried until the button can be found and clicked.
        assertTrue(run.waitUntil(() -> BackupJobTest.click(page, "Quick backup")));
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Backup result")));
        // Less space left than the quota shows the backup has stored something in the cloud.
        assertTrue(run.waitUntil(() -> run.account.leftSize() < run.account.quota()));

        // contacts, from the cloud page: both listed; Delete waits for a tick; one ticked and deleted
        // from the cloud, and the cloud page counts one fewer on return
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        drawer.openDrawer(Gravity.LEFT, false);
        main.findViewById(R.id.main_drawer_gocloud_layout).performClick();
        drawer.closeDrawer(Gravity.LEFT, false);
        assertTrue(run.waitUntil(() -> main.findViewById(R.id.cloud_info_list) != null));
        ListView categories = main.findViewById(R.id.cloud_info_list);
        int row = 0;
        // Scans for the row whose category is 1 instead of relying on its position; row is then
        // the contacts row used below.
        while (((CategoryItem) categories.getAdapter().getItem(row)).category != 1) {
            row++;
        }
        assertTrue(AppRun.texts(categories.getAdapter().getView(row, null, categories)).contains("Cloud: 2"));
        // A null view is enough here; the list's click listener gets the position.
        categories.performItemClick(null, row, 0);
        Intent opened = run.waitForNextScreen();
        CloudDetailActivity contacts = (CloudDetailActivity) run.launch(opened);
        ExpandableListView rows = contacts.findViewById(R.id.list_detail);
        assertEquals(2, rows.getExpandableListAdapter().getChildrenCount(0));
        // The title's delete button switches to selection mode, where the bottom delete button
        // shows but stays disabled until an item is ticked.
        contacts.findViewById(R.id.custom_title_btn_delete).performClick();
        View delete = contacts.findViewById(R.id.cloud_detail_btn_delete);
        assertTrue(delete.isShown() && !delete.isEnabled());
        View ann = rows.getExpandableListAdapter().getChildView(0, 0, false, null, rows);
        assertTrue(AppRun.texts(ann).contains("Ann Lee"));
        ann.findViewById(R.id.check_box).performClick();
        contacts.findViewById(R.id.cloud_detail_btn_delete).performClick();
        confirmDelete(contacts);
        // Waits for the list to drop from two contacts to one before checking the toast and the
        // server's record count.
        assertTrue(run.waitUntil(() -> rows.getExpandableListAdapter().getChildrenCount(0) == 1));
        assertEquals(contacts.getString(R.string.del_cloud_toast_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(1, run.server.recordPart.count(run.account, "contact"));
        contacts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Robolectric does not hand a finished screen's result back to its caller by itself, so
        // the contacts screen's result code and intent are passed to the main activity here.
        shadowOf(main).receiveResult(opened, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        // A copy the lambda below can capture, since row changed in the loop and so is not
        // effectively final.
        int contactsRow = row;
        assertTrue(run.waitUntil(() -> AppRun.texts(categories.getAdapter().getView(contactsRow, null, categories))
                .contains("Cloud: 1")));

        // music: the song is listed under its artist, ticked and deleted from the cloud
        long used = run.account.quota() - run.account.leftSize();
        // 14 is the same id whose count was awaited before the backup; used space is compared with
        // the value taken just before.
        ActivityUtils.startCloudDetail(main, 14, 261);
        Activity music = run.launch(run.waitForNextScreen());
        ExpandableListView songs = music.findViewById(R.id.list_detail);
        assertEquals(Arrays.asList("song.mp3", "Cy Park"),
                AppRun.texts(songs.getExpandableListAdapter().getChildView(0, 0, false, null, songs)));
        music.findViewById(R.id.custom_title_btn_delete).performClick();
        songs.getExpandableListAdapter().getChildView(0, 0, false, null, songs).findViewById(R.id.check_box).performClick();
        music.findViewById(R.id.cloud_detail_btn_delete).performClick();
        confirmDelete(music);
        assertTrue(run.waitUntil(() -> run.account.quota() - run.account.leftSize() == used - SONG_BYTES));

        // pictures: the camera folder and its pictures; the first one's full image is downloaded, then both deleted
        ActivityUtils.startCloudDetail(main, 12, 261);
        Activity folders = run.launch(run.waitForNextScreen());
        ((ListView) folders.findViewById(R.id.picture_list_detail)).performItemClick(null, 0, 0);
        // The first folder row, the camera folder, opens the folder's picture grid.
        Activity folder = run.launch(run.waitForNextScreen());
        ExpandableListView grid = folder.findViewById(R.id.list_view);
        ExpandableListAdapter cells = grid.getExpandableListAdapter();
        assertEquals(1, cells.getGroupCount());
        // The left picture of the first grid row opens the preview.
        cells.getChildView(0, 0, false, null, grid).findViewById(R.id.picture_left).performClick();
        Activity preview = run.launch(run.waitForNextScreen());
        // the name bar shows the file's name
        assertTrue(run.waitUntil(() -> AppRun.texts(preview.getWindow().getDecorView())
                .containsAll(Arrays.asList("1/2", "a.jpg", "2.0KB"))));
        // the full-image prompt's Cancel downloads nothing; its OK downloads
        preview.findViewById(R.id.preview_btn_full_image).performClick();
        AppRun.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.cloud_bottom_button_cancel).performClick();
        // After Cancel no new screen may be started, so the next screen must be null.
        assertNull(run.waitForNextScreen());
        preview.findViewById(R.id.preview_btn_full_image).performClick();
        AppRun.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.cloud_bottom_button_ok).performClick();
        // OK starts the download screen; its RESULT_OK marks the download finished.
        Activity download = run.launch(run.waitForNextScreen());
        assertTrue(run.waitUntil(() -> shadowOf(download).getResultCode() == Activity.RESULT_OK));
        byte[] photo = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg").toPath());
        // BigInteger(1, digest) reads the digest as a positive number, and %032x pads it back to
        // 32 hex digits so leading zero bytes are kept.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(photo)));
        // The downloaded copy is stored under the backup folder by the MD5 of its content, and
        // must match the original byte for byte.
        assertArrayEquals(photo, Files.readAllBytes(new File(KPictureDef.backupDir, md5).toPath()));
        download.finish();

        preview.findViewById(R.id.preview_btn_delete).performClick();
        // After a.jpg is deleted the preview moves to the remaining picture, so its bars change to
        // 1/1 and b.jpg.
        confirmDelete(preview);
        // the bars follow the picture left shown; deleting that one too closes the preview
        assertTrue(run.waitUntil(() -> AppRun.texts(preview.getWindow().getDecorView())
                .containsAll(Arrays.asList("1/1", "b.jpg", "4.0KB"))));
        preview.findViewById(R.id.preview_btn_delete).performClick();
        confirmDelete(preview);
        // Deleting the last picture closes the preview; with the song and both pictures gone, no
        // space stays in use.
        assertTrue(run.waitUntil(preview::isFinishing));
        assertEquals(run.account.quota(), run.account.leftSize());

        // videos: moved to the cloud, then listed, one shown and deleted there
        main.findViewById(R.id.main_drawer_govideo_layout).performClick();
        Activity move = run.launch(run.waitForNextScreen());
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected and the charger broadcast is sent before the test waits for the move
        // list to show.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        run.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(run.waitUntil(() -> move.findViewById(R.id.list_photo_trim).isShown()));
        move.findViewById(R.id.photo_trim_button_trim).performClick();
        // The moved video is removed from the phone once it is in the cloud.
        assertTrue(run.waitUntil(() -> !video.exists()));
        ActivityUtils.startCloudDetail(main, 15, 261);
        Activity videos = run.launch(run.waitForNextScreen());
        ExpandableListView days = videos.findViewById(R.id.list_detail);
        // One video under the first day.
        assertEquals(1, days.getExpandableListAdapter().getChildrenCount(0));
        cell(days).findViewById(R.id.root_view).performClick();
        Activity shown = run.launch(run.waitForNextScreen());
        // The shown video's duration text, 00:00:05.
        assertTrue(AppRun.texts(shown.getWindow().getDecorView()).contains("00:00:05"));
        videos.findViewById(R.id.custom_title_btn_delete).performClick();
        // cell builds a fresh view, so the tick lands on the first cell again, now in selection
        // mode.
        cell(days).findViewById(R.id.root_view).performClick();
        videos.findViewById(R.id.cloud_detail_btn_delete).performClick();
        confirmDelete(videos);
        // Deleting the only video closes the screen, and the account's space is back to its full
        // quota.
        assertTrue(run.waitUntil(videos::isFinishing));
        assertEquals(run.account.quota(), run.account.leftSize());
    }
}
