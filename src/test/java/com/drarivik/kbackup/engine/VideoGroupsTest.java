/*
 * Registers a media provider with six videos of known ages, sizes and durations, scans them into
 * the engine's video table and joins the engine's data side to the screens' client. It then asks
 * the client for the video groups and compares them as one string. Each group's time is the sum of
 * its videos' second argument to addVideo.
 */
package com.drarivik.kbackup.engine;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.backup.MediaStoreProvider;
import com.drarivik.kbackup.database.VideoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video move screen's list: the phone's videos scanned from the media provider (a stand-in
 * registered here) into the engine's video table, listed through the engine's data side and
 * grouped by age, as the screen asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGroupsTest {

    @Test
    public void theMoveScreenGetsThePhonesVideosGroupedByAge() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The video table outlives each test, so rows left by earlier tests are cleared before the
        // scan.
        VideoDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Ages are in seconds, to match `now`, which is taken from milliseconds divided by 1000.
        long day = 24L * 3600L;
        long now = System.currentTimeMillis() / 1000L;
        media.addVideo(new File(camera, "week.mp4"), 3000, now - 7 * day, 5000);
        media.addVideo(new File(camera, "month.mp4"), 2000, now - 30 * day, 5000);
        media.addVideo(new File(camera, "spring.mp4"), 4000, now - 120 * day, 5000);
        media.addVideo(new File(camera, "autumn.mp4"), 5000, now - 300 * day, 5000);
        media.addVideo(new File(camera, "old.mp4"), 6000, now - 800 * day, 5000);
        // no playing time: not a video that can be moved
        media.addVideo(new File(camera, "broken.mp4"), 7000, now - day, 0);

        EngineConnection.scanVideosAndConnect();
        List<VideoGroup> groups = BackupEngineClient.getInstance().loadVideoGroupsC();
        // The provider is shut down only after the groups have been read through it.
        media.shutdown();

        // Worked case: the 7-day and 30-day videos share group 0 with 3000+2000=5000. The 120, 300
        // and 800-day videos each get their own group, and broken.mp4, with no playing time, is
        // left out.
        assertEquals("0:week.mp4,month.mp4=5000 1:spring.mp4=4000 2:autumn.mp4=5000 3:old.mp4=6000",
                describe(groups));
    }

    /**
     * Renders each group as id:names=time, with names in the order the group lists them.
     */
    private static String describe(List<VideoGroup> groups) {
        List<String> parts = new ArrayList<String>();
        for (VideoGroup group : groups) {
            List<String> names = new ArrayList<String>();
            for (Video video : group.getVideos()) {
                names.add(new File(video.getPath()).getName());
            }
            parts.add(group.getId() + ":" + String.join(",", names) + "=" + group.getTime());
        }
        return String.join(" ", parts);
    }
}
