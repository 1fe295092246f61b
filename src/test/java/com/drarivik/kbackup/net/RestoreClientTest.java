package com.drarivik.kbackup.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.kbackup.utils.AesFileCrypto;
import com.drarivik.kbackup.utils.DomainIpHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The restore client's download of one backed-up item from the URL the server hands out, against
 * a storage server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreClientTest {

    /** The account's secure key (hex), as the server hands it out with the upload URLs. */
    private static final String SECURE_KEY = "00112233445566778899aabbccddeeff";

    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // no connection is kept for later: the client pools them without a stale check
        exchange.getResponseHeaders().add("Connection", "close");
        if (path.startsWith("/moved/")) {
            // S3's temporary redirect, to a host the app holds a saved address for
            exchange.getResponseHeaders().add("Location",
                    "http://cdn.example:" + port() + "/" + path.substring("/moved/".length()));
            exchange.sendResponseHeaders(307, -1);
        } else if (objects.containsKey(path)) {
            byte[] body = objects.get(path);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private int port() {
        return server.getAddress().getPort();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    @Test
    public void restoreDownloadsAndDecryptsOneItem() throws IOException {
        byte[] original = "BEGIN:VCARD\nFN:Ann\nEND:VCARD\n".getBytes(StandardCharsets.UTF_8);
        File backup = new File(app.getCacheDir(), "contacts.vcf");
        write(backup, original);
        // the backup side encrypts the item with the account's key before uploading it
        assertTrue(AesFileCrypto.encryptFile(SECURE_KEY, backup.getPath()));
        objects.put("/bucket/contacts", Files.readAllBytes(new File(backup.getPath() + ".encrypt").toPath()));

        File restored = new File(app.getFilesDir(), "restore/contacts.vcf");
        RestoreClient client = new RestoreClient(app);

        assertEquals(0, client.downloadToNamedFile(url("/bucket/contacts"), SECURE_KEY, restored.getPath()));
        assertArrayEquals(original, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void downloadFollowsARedirectAndReportsAMissingItem() throws IOException {
        byte[] photo = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        objects.put("/bucket/photo", photo);
        RestoreClient client = new RestoreClient(app);

        // a redirect is followed once, its host swapped for the address saved for it
        DomainIpHelper.saveDomainIp(app, "cdn.example", "127.0.0.1");
        File target = new File(app.getFilesDir(), "photo.jpg");
        assertEquals(0, client.downloadToFile(url("/moved/bucket/photo"), target.getPath()));
        assertArrayEquals(photo, Files.readAllBytes(target.toPath()));

        // an item the store doesn't hold: the status folds into -(16000 + status), no file
        File missing = new File(app.getFilesDir(), "gone.jpg");
        assertEquals(-16404, client.downloadToFile(url("/bucket/gone"), missing.getPath()));
        assertFalse(missing.exists());
    }

    @Test
    public void eachOfManyMissingItemsIsReportedMissing() {
        RestoreClient client = new RestoreClient(app);
        File missing = new File(app.getFilesDir(), "gone.jpg");
        // more misses than the client keeps connections for one host
        for (int i = 0; i < 51; i++) {
            assertEquals(-16404, client.downloadToFile(url("/bucket/gone" + i), missing.getPath()));
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
