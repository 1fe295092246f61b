package com.drarivik.kbackup.videomove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.backup.MediaStoreProvider;
import com.drarivik.kbackup.engine.EngineConnection;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The video move screen's space check: the phone's videos as the engine lists them, the cloud's
 * space left from a quota server on 127.0.0.1. The account client builds its quota URL once, when
 * it is first loaded; the test's own sandbox (the instrumentation setting below) makes sure that
 * happens after the base URL points here, whatever other test classes loaded before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drarivik.user.core.net.account")
public class VideoMoveSpaceTest {
    private static HttpServer server;
    private static volatile long leftSize;
    private static volatile int quotaCalls;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/quota", VideoMoveSpaceTest::quota);
        server.start();
        CloudHttpClient.baseUrlV1 = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void quota(HttpExchange exchange) throws IOException {
        quotaCalls++;
        byte[] body = ("{\"error\":0,\"quota\":1000000,\"left_size\":" + leftSize + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        exchange.close();
    }

    @Test
    public void theMoveGoesOnlyWhenTheChosenVideosFitTheCloudSpaceLeft() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        long now = System.currentTimeMillis() / 1000L;
        media.addVideo(new File(camera, "new.mp4"), 3000, now - 3600, 5000);
        media.addVideo(new File(camera, "older.mp4"), 5000, now - 7200, 5000);
        EngineConnection.scanVideosAndConnect();
        leftSize = 7999;

        VideoMoveActivity activity = Robolectric.buildActivity(VideoMoveActivity.class).setup().get();
        VideoMovePage page = (VideoMovePage) activity.pages.get(0);
        Button move = (Button) activity.findViewById(R.id.photo_trim_button_trim);
        // both videos come chosen: 8000 bytes, one more than the cloud has left
        move.performClick();
        Dialog shown = waitForSpaceCheck(1);
        assertNotNull(shown.findViewById(R.id.tv_content));
        assertEquals(0, page.state);

        // unchoosing the older video by its check box leaves 3000 bytes, which fit
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_photo_trim);
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        row.findViewById(R.id.photo_trim_item_middle).findViewById(R.id.photo_trim_item_check).performClick();
        move.performClick();
        shown = waitForSpaceCheck(2);
        assertNull(shown.findViewById(R.id.tv_content));
        assertEquals(1, page.state);
        assertEquals(3000L, page.lastActionTime);
        media.shutdown();
    }

    private static Dialog waitForSpaceCheck(int calls) throws InterruptedException {
        for (int i = 0; i < 250 && quotaCalls < calls; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return ShadowDialog.getLatestDialog();
    }
}
