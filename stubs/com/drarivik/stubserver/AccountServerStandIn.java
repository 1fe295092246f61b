/*
 * Stand-in for the app's account and backup servers (the base URLs that init.xml's netaddr picks
 * and its host setting points at this machine). It answers only the requests that signing in and
 * opening the main page make, in the form the app's parsers read: it keeps the accounts that an
 * operator registers with it, checks the password of a sign-in, issues a token and then accepts
 * that token. It holds no server settings and stores no backups, so its lists are empty.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServerStandIn {

    /** The replies' error codes: no such account, wrong password or token. */
    private static final int ERROR_NO_ACCOUNT = 1;
    private static final int ERROR_CREDENTIAL = 5;

    private static final class Account {
        final String password;
        final long quota;

        Account(String password, long quota) {
            this.password = password;
            this.quota = quota;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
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
        form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = null;
        try {
            if (path.equals("/v1/login")) {
                reply = login(form.get("user"), form.get("pwd"));
            } else if (path.equals("/v1/setting")) {
                reply = new JSONObject();
            } else if (path.equals("/v2/file/list")) {
                reply = listFiles(form.get("user"), form.get("token"), form.get("ct"));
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
            return reply.put("error", ERROR_CREDENTIAL);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        reply.put("error", 0).put("token", token).put("account", user).put("email", user)
                .put("quota", account.quota).put("left_size", account.quota);
        return reply.put("user_cloud", new JSONObject().put("quota", account.quota).put("left_size", account.quota));
    }

    /** FileTransferClient.syncFileAndDesc: the files of a category changed since ct, none here. */
    private JSONObject listFiles(String user, String token, String ct) throws JSONException {
        JSONObject reply = new JSONObject();
        if (token == null || !tokens.containsKey(token) || !tokens.get(token).equals(user)) {
            return reply.put("error", ERROR_CREDENTIAL);
        }
        long since = ct == null ? 0 : Long.parseLong(ct);
        return reply.put("error", 0).put("data", new JSONObject().put("max_ct", since).put("files", new JSONArray()));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null) {
            return form;
        }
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
