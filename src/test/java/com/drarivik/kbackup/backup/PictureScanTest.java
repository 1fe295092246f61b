package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.engine.EngineServiceLocator;
import com.drarivik.kbackup.receiver.PackageRecerver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture scan as the engine runs it before a backup: the rules from the bundled cm_photo.json
 * for the apps installed, then the phone's pictures read from the media provider
 * (a stand-in registered here, one row for each file the test writes under the external storage)
 * into the picture table.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureScanTest {
    private static final int SCAN = 0x20040;

    private MediaStoreProvider media;
    private File root;
    private long now;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
        now = System.currentTimeMillis() / 1000L;
        // a fresh phone: no pictures known from an earlier scan
        PictureDAO.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        // the engine's rule refresh, then WhatsApp installed as the system announces it
        EngineServiceLocator.getInstance().getPreferenceStore().refreshRules();
        install("com.whatsapp");
    }

    @After
    public void tearDown() {
        media.shutdown();
    }

    @Test
    public void scanStoresThePicturesOfRuleFoldersAndFollowsTheirChanges() throws Exception {
        File dir = new File(root, "WhatsApp/Media/WhatsApp Images");
        media.addImage(new File(dir, "a.jpg"), 2048, now);
        media.addImage(new File(dir, "b.jpg"), 4096, now - 10);
        media.addImage(new File(dir, "empty.jpg"), 0, now - 20);
        media.addImage(new File(dir, "gone.jpg"), 1024, now - 30);
        new File(dir, "gone.jpg").delete();
        BackupPicture pictures = EngineServiceLocator.getInstance().getRestoreManager();

        assertEquals(2, pictures.scanPictures(SCAN, true));
        List<Picture> rows = stored();
        assertEquals("a.jpg b.jpg", names(rows));
        Picture a = rows.get(0);
        assertEquals("com.whatsapp", a.getRemark());
        assertEquals(new File(dir, "a.jpg").getPath(), a.getHashValue());
        assertEquals(2048L, a.getFileSize());
        assertTrue(a.isBackedUp());
        // the media provider forgets the picture whose file is gone
        assertEquals(3, mediaRows());

        // the next scan follows the folder: b deleted, c taken
        new File(dir, "b.jpg").delete();
        media.addImage(new File(dir, "c.jpg"), 3072, now + 10);
        pictures.scanPictures(SCAN, true);
        assertEquals("a.jpg c.jpg", names(stored()));
    }

    @Test
    public void theAssetRulesDecideWhichAppFoldersAreBackedUp() throws Exception {
        // WhatsApp is installed, Instagram is not, and no rule names the download folder
        media.addImage(new File(root, "WhatsApp/Media/WhatsApp Images/w.jpg"), 2048, now);
        media.addImage(new File(root, "Pictures/Instagram/i.jpg"), 2048, now - 10);
        media.addImage(new File(root, "Download/d.jpg"), 2048, now - 20);

        EngineServiceLocator.getInstance().getRestoreManager().scanPictures(SCAN, true);

        List<Picture> rows = stored();
        assertEquals("w.jpg", names(rows));
        assertEquals("com.whatsapp", rows.get(0).getRemark());
        assertEquals("WhatsApp/Media/WhatsApp Images/", rows.get(0).getThumbPath());
        assertTrue(rows.get(0).isBackedUp());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // the system's announcement, handed to the app's receiver of it
        new PackageRecerver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    private static List<Picture> stored() {
        return PictureDAO.getInstance(RuntimeEnvironment.getApplication())
                .queryList(PictureDAO.COLUMNS_ALL, null, null, "name");
    }

    private static String names(List<Picture> rows) {
        List<String> names = new ArrayList<String>();
        for (Picture p : rows) {
            names.add(p.getName2());
        }
        return String.join(" ", names);
    }

    private int mediaRows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
