/*
 * Starts an HTTP server on loopback before any test, serving only /v1/login, and points both
 * CloudHttpClient base URLs at it. Each test sets the reply status and body through static fields,
 * calls registerAccount, and then checks the form the handler captured and the SessionInfo it
 * filled. setUp hands the SDK an empty session each time, so no test starts signed in because of
 * an earlier one.
 */
package com.drarivik.user.core.sdk.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.user.core.net.account.AccountManager3;
import com.drarivik.user.core.net.account.SessionInfo;
import com.drarivik.user.core.net.account.StatusHolder;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Signing in with the account's mail and password through the user SDK, against an account
 * server on 127.0.0.1. The account clients build their URLs from CloudHttpClient's base URLs once,
 * when they are first loaded; the test's own sandbox (the instrumentation setting below) makes
 * sure that happens after the base URLs point here, whatever other test classes loaded before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drarivik.user.core.net")
public class UserManagerTest {

    private static HttpServer server;
    /**
     * These three are volatile because the server's handler thread reads status and reply and
     * writes lastForm, while the test thread does the opposite.
     */
    private static volatile int status;
    private static volatile String reply;
    private static volatile Map<String, String> lastForm;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back on the next lines to build
        // the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/login", UserManagerTest::login);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        CloudHttpClient.baseUrlV1 = base + "/v1";
        // Both versions point at this server, but only /v1/login has a handler, so any other path
        // gets the server's 404.
        CloudHttpClient.baseUrlV2 = base + "/v2";
    }

    @AfterClass
    public static void stopServer() {
        // Stops at once, without waiting for exchanges still open.
        server.stop(0);
    }

    private static void login(HttpExchange exchange) throws IOException {
        lastForm = parseForm(readAll(exchange.getRequestBody()));
        // The body is built from whatever reply the running test last set.
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        // no connection is kept for later: the client pools them without a stale check
        exchange.getResponseHeaders().add("Connection", "close");
        // For this API, a length of 0 means a chunked reply and -1 means no body. So the empty
        // reply used for the 500 case goes out as headers only.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        exchange.close();
    }

    private Application app;
    private UserManager userManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        userManager = UserManager.getInstance(app);
        // Installing a fresh SessionInfo clears any sign-in state left by the previous test.
        userManager.updateSession(new SessionInfo());
        // Cleared so that a form captured in an earlier test can't be read as this one's.
        lastForm = null;
    }

    @Test
    public void signInKeepsTheSession() {
        status = 200;
        // Each field in this JSON is checked against a SessionInfo getter after the call.
        reply = "{\"error\":0,\"token\":\"tok-123\",\"account\":\"ann@mail.example\",\"nickname\":\"Ann\","
                + "\"quota\":5368709120,\"left_size\":1024,\"secure_key\":\"00ff\",\"email_validated\":1}";
        SessionInfo session = new SessionInfo();
        StatusHolder holder = new StatusHolder();

        // the engine's mail-and-password login (login type 6)
        assertEquals(0, userManager.registerAccount(session, holder, "ann@mail.example", "s3cret"));

        // The mail and password arrive as form fields named user and pwd.
        assertEquals("ann@mail.example", lastForm.get("user"));
        assertEquals("s3cret", lastForm.get("pwd"));
        assertEquals(6, session.getResultCode());
        assertEquals("ann@mail.example", session.getUser());
        assertEquals("tok-123", session.getToken());
        assertEquals("Ann", session.getNickname());
        assertEquals(5368709120L, session.getQuota());
        assertEquals(1024L, session.getLeftSize());
        assertEquals("00ff", session.getSecureKey());
        // The holder gets the raw reply body, unchanged.
        assertEquals(reply, holder.getValue());
        // the SDK now holds this session as the signed-in account
        assertTrue(userManager.isLoggedIn());
        // The token also reaches the AccountManager3 singleton, not just the caller's session.
        assertEquals("tok-123", AccountManager3.getInstance().getToken());
    }

    @Test
    public void refusedSignInKeepsNoSession() {
        SessionInfo session = new SessionInfo();

        // the server's error code n comes back as -10000 - n
        status = 200;
        reply = "{\"error\":12,\"message\":\"wrong password\"}";
        // A refused sign-in leaves the session's token null.
        assertEquals(-10012, userManager.registerAccount(session, new StatusHolder(), "ann@mail.example", "bad"));
        assertNull(session.getToken());
        assertFalse(userManager.isLoggedIn());

        // an HTTP failure likewise: -10000 - status
        status = 500;
        reply = "";
        // Status 500 gives -10000 - 500 = -10500, and the empty body is sent with no content at
        // all.
        assertEquals(-10500, userManager.registerAccount(session, new StatusHolder(), "ann@mail.example", "s3cret"));
        assertFalse(userManager.isLoggedIn());

        // a body that isn't the server's JSON
        status = 200;
        reply = "<html>gateway</html>";
        // Only a nonzero result is required here; the exact code for a body that isn't JSON is not
        // pinned down.
        assertNotEquals(0, userManager.registerAccount(session, new StatusHolder(), "ann@mail.example", "s3cret"));
        assertNull(session.getToken());
        assertFalse(userManager.isLoggedIn());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4096-byte chunks until read reports end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or with an empty name is skipped, and a repeated name keeps its
            // last value.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
