package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.drarivik.kbackup.aidl.AppsItem;
import com.drarivik.kbackup.net.CloudTransferEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The restore of an installed app: the download's progress kept on the app's entry and handed to
 * the engine under type 13, and a cancel that lets no later callback touch the entry. (Starting a
 * download asks the cloud server, which is not here.)
 */
@RunWith(RobolectricTestRunner.class)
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
}
