/*
 * Stand-in for the app's account and backup servers (the base URLs that init.xml's netaddr picks
 * and its host setting points at this machine). It answers only the requests that signing in and
 * opening the main page make, in the form the app's parsers read: it keeps the accounts that an
 * operator registers with it, checks the password of a sign-in and issues a token. It stores no
 * backups.
 */
package com.drarivik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServerStandIn {

    /** The login reply's error codes: no such account, wrong password. */
    private static final int ERROR_NO_ACCOUNT = 1;
    private static final int ERROR_PASSWORD = 5;

    private static final class Account {
        final String password;
        final long quota;

        Account(String password, long quota) {
            this.password = password;
            this.quota = quota;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public AccountServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for init.xml's host setting. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers an account, as an operator would, with its cloud space in bytes. */
    public void addAccount(String user, String password, long quota) {
        accounts.put(user, new Account(password, quota));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = null;
        try {
            if (path.equals("/v1/login")) {
                reply = login(form.get("user"), form.get("pwd"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (reply == null) {
            System.err.println("AccountServerStandIn: no answer for " + exchange.getRequestMethod() + " " + path);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** LoginClient.parseLogin reads the reply, and the engine reads it again as the user status. */
    private JSONObject login(String user, String password) throws JSONException {
        Account account = user == null ? null : accounts.get(user);
        JSONObject reply = new JSONObject();
        if (account == null) {
            return reply.put("error", ERROR_NO_ACCOUNT);
        }
        if (!account.password.equals(password)) {
            return reply.put("error", ERROR_PASSWORD);
        }
        reply.put("error", 0).put("token", UUID.randomUUID().toString()).put("account", user).put("email", user)
                .put("quota", account.quota).put("left_size", account.quota);
        return reply.put("user_cloud", new JSONObject().put("quota", account.quota).put("left_size", account.quota));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
