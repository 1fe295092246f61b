package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.DataManagerStub;
import com.drarivik.kbackup.aidl.IBackupService;
import com.drarivik.kbackup.aidl.InterfaceFactoryStub;
import com.drarivik.kbackup.database.AppTable;
import com.drarivik.kbackup.service.KBackupCoreService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Job 31, from the start against the stand-in: the engine's app download asks the cloud for the
 * app's file and fetches it into Download/.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppRestoreDownloadTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void engineDownloadsAnAppsFileFromTheCloudIntoDownload() throws Exception {
        run.startSignedIn();
        byte[] apk = putMapsApp(run);

        // the engine's data side, as the app's processes reach it through the core service
        IBackupService engine = BackupEngineStub.asInterface(InterfaceFactoryStub
                .asInterface(run.service.onBind(new Intent(run.app, KBackupCoreService.class)))
                .getService("KBackupEngine"));
        DataManagerStub.asInterface(engine.getMonitorBinder()).getCountByKey("com.example.maps");

        File target = new File(Environment.getExternalStorageDirectory(), "Download/com.example.maps.apk");
        assertTrue(run.waitUntil(() -> target.length() == apk.length));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    /** The maps app: its package put in the signed-in account's cloud, and its row in the app table. */
    static byte[] putMapsApp(AppRun run) throws Exception {
        byte[] apk = "the maps app's package".getBytes("UTF-8");
        run.server.filePart.putApp(run.account, "com.example.maps", apk);
        AppsDbItem maps = new AppsDbItem();
        maps.setName("com.example.maps");
        maps.setPackageName("com.example.maps");
        maps.setFileSize(apk.length);
        new AppTable(run.app).mergeItems(Collections.singletonList(maps), null);
        return apk;
    }
}
