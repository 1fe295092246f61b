/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): one request as the
 * parts read it (its form from the query, a urlencoded body or a multipart body, the files of a
 * multipart body, the raw body) and the ways they answer it.
 */
package com.drarivik.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class Exchange {

    public final HttpExchange http;
    public final String method;
    public final String path;
    /** The query's and the body's fields; a multipart body's text fields too. */
    public final Map<String, String> form = new HashMap<String, String>();
    /** A multipart body's file fields, by field name. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The body as it came (inflated when it was sent gzip-encoded). */
    public final byte[] body;

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        method = http.getRequestMethod();
        path = http.getRequestURI().getPath();
        InputStream in = http.getRequestBody();
        if ("gzip".equalsIgnoreCase(http.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        body = readAll(in);
        String type = http.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            readMultipart(type);
        } else if (!"PUT".equals(method)) {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        parseForm(http.getRequestURI().getRawQuery(), form);
    }

    public String get(String name) {
        return form.get(name);
    }

    public long getLong(String name, long otherwise) {
        String value = form.get(name);
        return value == null || value.isEmpty() ? otherwise : Long.parseLong(value.trim());
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    public void json(JSONObject reply) throws IOException {
        http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void text(String reply) throws IOException {
        http.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the status and body; headers are set on http.getResponseHeaders() before. */
    public void send(int status, byte[] reply) throws IOException {
        http.sendResponseHeaders(status, reply == null || reply.length == 0 ? -1 : reply.length);
        if (reply != null && reply.length > 0) {
            OutputStream out = http.getResponseBody();
            out.write(reply);
            out.close();
        }
        http.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IllegalArgumentException e) {
                // not a form: a file posted as the body, its params in the query (FileTransferClient)
            }
        }
    }

    /** Splits a multipart body at its boundary: parts with a filename are files, others fields. */
    private void readMultipart(String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
