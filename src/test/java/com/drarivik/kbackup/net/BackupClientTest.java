package com.drarivik.kbackup.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The backup client's upload of one item to the storage URL the server hands out, against a
 * storage server on 127.0.0.1 that answers like S3 (ETag = MD5 of the body).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupClientTest {

    /**
     * Counts every request that reached the handler, whatever status it got; this is how a missing
     * file is shown to send nothing.
     */
    private volatile int requests = 0;
    /**
     * Bodies in arrival order, only those answered with 200.
     */
    private final List<byte[]> stored = new ArrayList<byte[]>();
    private volatile int status = 200;
    /**
     * When non-null, sent as the ETag in place of the body's MD5, so the client sees a digest that
     * does not match what it sent.
     */
    private volatile String etagOverride = null;
    private HttpServer server;
    private Application app;
    private File item;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which url() reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::store);
        server.start();
        // The item holds the same bytes the tests hash as the expected digest.
        item = new File(app.getCacheDir(), "contact-head.jpg");
        FileOutputStream out = new FileOutputStream(item);
        out.write("one backed-up item".getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private void store(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        requests++;
        // The override is read once per request, so a test must set it before the upload it is
        // meant to affect.
        String etag = etagOverride != null ? etagOverride : md5(body);
        if (status == 200) {
            stored.add(body);
        }
        // no connection is kept for later: the client pools them without a stale check
        exchange.getResponseHeaders().add("Connection", "close");
        // The digest goes out in double quotes, the way S3 sends ETags.
        exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
        // A length of -1 means the answer has no body.
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bucket/contact-head.jpg";
    }

    @Test
    public void uploadPutsTheItemAndChecksTheStoreDigest() throws IOException {
        byte[] content = "one backed-up item".getBytes(StandardCharsets.UTF_8);
        BackupClient client = new BackupClient(app);

        // The expected digest matches the file's contents and the default ETag, so the upload
        // returns 0 and exactly one body is kept.
        assertEquals(0, client.uploadFileToS3(null, url(), md5(content), item.getPath()));
        assertEquals(1, stored.size());
        assertArrayEquals(content, stored.get(0));
    }

    @Test
    public void uploadFailuresGiveTheirCodes() throws IOException {
        BackupClient client = new BackupClient(app);
        // The same expected digest, of the file's true contents, is used for all three calls.
        String md5 = md5("one backed-up item".getBytes(StandardCharsets.UTF_8));

        // the store kept other bytes than were sent: the digest check fails
        etagOverride = md5("something else".getBytes(StandardCharsets.UTF_8));
        assertEquals(-9, client.uploadFileToS3(null, url(), md5, item.getPath()));

        // a refused upload folds its status into -(status + 16000)
        etagOverride = null;
        // A 403 also means store keeps nothing; -(403 + 16000) gives -16403.
        status = 403;
        assertEquals(-16403, client.uploadFileToS3(null, url(), md5, item.getPath()));

        // a file that is gone sends nothing
        int before = requests;
        assertEquals(-1, client.uploadFileToS3(null, url(), md5,
                new File(app.getCacheDir(), "missing").getPath()));
        assertEquals(before, requests);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws IOException {
        StringBuilder hex = new StringBuilder();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        for (byte b : digest.digest(data)) {
            // A negative byte is formatted as unsigned, so -1 becomes "ff"; each byte gives two
            // lowercase digits, 32 in all.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
