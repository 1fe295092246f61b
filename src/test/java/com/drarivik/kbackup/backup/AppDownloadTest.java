package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.aidl.AppsItem;
import com.drarivik.kbackup.database.NetTransferFileDao;
import com.drarivik.kbackup.net.CloudTransferEngine;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The restore of an installed app: the download's progress kept on the app's entry and handed to
 * the engine under type 13, and a cancel that lets no later callback touch the entry. Starting a
 * download asks the cloud server: that case signs in on the stand-in, and runs first, as the app
 * fixes its server addresses once per process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppDownloadTest {

    /** A field of the app's entry as the engine hands it to the screen. */
    private static String field(AppsItem item, String name) {
        return item.toString().replaceAll(".*[ \\[]" + name + "=([^,\\]]*).*", "$1");
    }

    @Test
    public void appDownloadKeepsProgressOnTheAppAndACancelledOneIsLeftAlone() {
        Application app = RuntimeEnvironment.getApplication();
        ListenerCalls calls = new ListenerCalls();
        AppDownloadManager downloads = new AppDownloadManager(app, new CloudTransferEngine(app), calls.listener);
        DownloadResultListener result = new DownloadResultListener(downloads, (byte) 0);
        DownloadProgressListener progress = new DownloadProgressListener(downloads, (byte) 0);
        AppsItem maps = new AppsItem();
        maps.setFileSize(4096);
        downloads.items.put("com.example.maps", maps);

        result.onStatus("com.example.maps");
        result.onRangeProgress("com.example.maps", 1024, 4096);
        assertEquals("1024", field(maps, "transferSize"));
        assertEquals("1", field(maps, "state"));
        progress.onRangeProgress("com.example.maps", 1024, 4096);
        assertEquals(13, calls.arg("onFileDetail", 0));
        assertEquals(1024L, calls.arg("onFileDetail", 2));

        downloads.cancelDownload("com.example.maps");
        assertFalse(downloads.items.containsKey("com.example.maps"));
        result.onRangeProgress("com.example.maps", 4096, 4096);
        result.onCount("com.example.maps", 100);
        assertEquals("1024", field(maps, "transferSize"));
        assertEquals("1", field(maps, "state"));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aDownloadStartedByKeyReportsItsStartProgressAndEndToTheEngine() throws Exception {
        AppRun run = new AppRun();
        try {
            run.startSignedIn();
            byte[] apk = AppRestoreDownloadTest.putMapsApp(run);
            ListenerCalls engine = new ListenerCalls();
            AppDownloadManager downloads = new AppDownloadManager(run.app, new CloudTransferEngine(run.app), engine.listener);

            // while its file is on the way, the download is found by its key, so a cancel reaches it
            run.server.filePart.hold("/store/");
            downloads.startDownload("com.example.maps");
            assertTrue(run.waitUntil(() -> run.server.filePart.held() > 0));
            assertTrue(new NetTransferFileDao(run.app).findTaskIdByKey("com.example.maps") > 0);
            run.server.filePart.hold(null);
            assertTrue(run.waitUntil(() -> engine.last.containsKey("onBatchMessage")));
            assertEquals(13, engine.arg("onMessageSize", 0));
            assertEquals(13, engine.arg("onFileDetail", 0));
            assertEquals((long) apk.length, engine.arg("onFileDetail", 2));
            assertEquals("com.example.maps", engine.arg("onBatchMessage", 1));
            assertEquals(0, engine.arg("onBatchMessage", 2));
        } finally {
            run.stop();
        }
    }
}
