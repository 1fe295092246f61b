package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.GridView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.ListItem;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.IBackupService;
import com.drarivik.kbackup.aidl.InterfaceFactoryStub;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.backup.MediaStoreProvider;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.service.KBackupCoreService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

/**
 * Job 14: camera pictures backed up to the stand-in from the main page, then the done page's slim
 * card. Slim with nothing selected asks for a selection; slim replaces the large picture by its
 * small copy, leaves the small one alone, and the result page shows the space saved.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoSlimTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void slimReplacesBackedUpCameraPicturesByTheirSmallCopies() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        long now = System.currentTimeMillis() / 1000L;
        media.addImage(new File(camera, "large.jpg"), 11 * 1024 * 1024, now);
        media.addImage(new File(camera, "small.jpg"), 20 * 1024, now - 10);
        final MainActivity main = run.startSignedIn();
        // the cloud's settings ask for the save-space prompt (the stand-in sends none)
        BackupSettings.getInstance(main).setPopupSaveSpace(1);

        // the add tile: pictures chosen too, then the backup
        choose(run, main, "Pictures");
        // the pictures' tile comes in, with the phone's pictures
        assertEquals(2, tileCount(main, 12));
        main.findViewById(R.id.btn_main_bottom_btn).performClick();
        // the large backup asks before it uses mobile data: the user goes on
        String goOn = main.getString(R.string.network_change_dialog_positive_btn);
        assertTrue(run.waitUntil(() -> AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), goOn) != null));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), goOn);
        assertTrue(run.waitUntil(() -> main.contentController.getPageType() == 1));
        AppRun.step();

        // over 10 MB of camera pictures: the result page's prompt offers the slim page
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.done_btn_go_to_picture_slim));
        assertTrue(run.waitUntil(() -> main.contentController.getPageType() == 3));
        main.findViewById(R.id.header_check_box).performClick();
        main.findViewById(R.id.bottom_btn_slim).performClick();
        assertEquals(main.getString(R.string.picture_slimming_toast_no_checked_item),
                ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.header_check_box).performClick();
        main.findViewById(R.id.bottom_btn_slim).performClick();
        AppRun.step();
        Dialog firstSlimTip = ShadowDialog.getLatestDialog();
        tap(firstSlimTip.getWindow().getDecorView(), main.getString(android.R.string.ok));
        assertTrue(run.waitUntil(() -> main.contentController.getPageType() == 4));
        AppRun.step();

        assertTrue(new File(camera, "large.jpg").length() < 20 * 1024);
        assertEquals(20 * 1024, new File(camera, "small.jpg").length());
        List<String> result = AppRun.texts(main.getWindow().getDecorView());
        System.out.println("Slim result shows: " + result);
        assertTrue(result.toString(), result.contains("Saved 10.9MB, room for about 1 more photos."));

        // with an sd card beside the phone's storage, the engine's check of where the picked
        // pictures lie reads those it finds, though one picked has gone meanwhile
        shadowOf(main.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sd",
                new File(main.getCacheDir(), "sd"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        List<Picture> picked = PictureDAO.getInstance(main).queryAll();
        IBackupService engine = BackupEngineStub.asInterface(InterfaceFactoryStub
                .asInterface(run.service.onBind(new Intent(main, KBackupCoreService.class))).getService("KBackupEngine"));
        assertFalse(engine.checkBackupFiles("", false,
                new long[] {picked.get(0).getFileId(), picked.get(1).getFileId(), 1000}));
    }

    /** In the add tile's chooser, taps each named category (ticking or unticking it), then OK; the tiles follow. */
    public static void choose(AppRun run, MainActivity main, String... names) throws InterruptedException {
        GridView tiles = (GridView) main.findViewById(R.id.grid_root);
        int add = tiles.getAdapter().getCount() - 1;
        tiles.performItemClick(tiles.getChildAt(add), add, tiles.getItemIdAtPosition(add));
        for (String name : names) {
            AppRun.step();
            tap(main.guideOverlay, name);
        }
        // a user's taps take a moment: the main page's last tap no longer holds the tiles' updates
        for (int i = 0; i < 3; i++) {
            AppRun.step();
        }
        main.findViewById(R.id.selecte_backupitemview_bottom_btn_ok).performClick();
        assertTrue(run.waitUntil(() -> !MainPageTest.running(ItemUpdateThread.class)));
        for (int i = 0; i < 3; i++) {
            AppRun.step();
        }
    }

    /** The count on the main page's tile of a category type (12: pictures). */
    public static int tileCount(MainActivity main, int type) {
        for (ListItem tile : ((BackupBottomPanel) main.contentController.currentPage).itemList) {
            if (tile.type == type) {
                return tile.count;
            }
        }
        return 0;
    }

    /** Taps the view that shows the text, or the row that holds it. */
    private static void tap(View root, String text) {
        View view = AppRun.find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
