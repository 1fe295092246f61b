/*
 * Stand-in for the app's servers: the account and backup servers (the base URLs that init.xml's
 * netaddr picks) and every other server that the app names, all of which init.xml's host setting
 * points at this machine. One HTTP server on 127.0.0.1 hands each request to its part:
 * AccountPart (accounts, sign-in, verification, check-in, missions, settings), RecordPart (the
 * records' backup and restore), FilePart (files, pictures, music, videos, apps, moments) and
 * ReportPart (feedback, crash and log uploads, push statistics and the other reports). It keeps
 * what it is sent in memory, per account, and serves it back.
 */
package com.drarivik.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class AccountServerStandIn {

    /** The replies' error codes: no such account, wrong password or token. */
    static final int ERROR_NO_ACCOUNT = 1;
    static final int ERROR_CREDENTIAL = 5;

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final HttpServer server;
    public final AccountPart accountPart = new AccountPart(this);
    public final RecordPart recordPart = new RecordPart(this);
    public final FilePart filePart = new FilePart(this);
    public final ReportPart reportPart = new ReportPart(this);
    private final Part[] parts = {accountPart, recordPart, filePart, reportPart};

    /** Starts on a free port of 127.0.0.1. */
    public AccountServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", http -> {
            try {
                Exchange exchange = new Exchange(http);
                for (Part part : parts) {
                    if (part.handle(exchange)) {
                        return;
                    }
                }
                System.err.println("AccountServerStandIn: no answer for " + exchange.method + " " + exchange.path);
                http.sendResponseHeaders(404, -1);
            } catch (Exception e) {
                e.printStackTrace();
                http.sendResponseHeaders(500, -1);
            }
            http.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The value for init.xml's host setting. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers an account, as an operator would, with its cloud space in bytes. */
    public Account addAccount(String user, String password, long quota) {
        Account account = new Account(user, password, quota);
        accounts.put(user, account);
        return account;
    }

    public Account account(String user) {
        return user == null ? null : accounts.get(user);
    }

    /** A new token for a signed-in account (or, for a test, the one another app signed in as it holds). */
    public String issueToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.user);
        return token;
    }

    void dropToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** The account whose user and token the request carries, or null. */
    public Account signedIn(Exchange exchange) {
        String user = exchange.get("user");
        String token = exchange.get("token");
        return token != null && user != null && user.equals(tokens.get(token)) ? accounts.get(user) : null;
    }

    public void stop() {
        filePart.hold(null);
        server.stop(0);
    }
}
