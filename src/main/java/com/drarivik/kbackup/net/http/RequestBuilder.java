/*
 * Converts the app's Request objects into Apache HttpClient requests. build decides where
 * parameters go, picks the HttpClient class for the method, copies the headers, and attaches
 * either a form entity or a streamed body entity. BodyEntity then writes the stream in
 * buffer-sized reads, stopping at the declared Content-Length when there is one.
 */
package com.drarivik.kbackup.net.http;

import com.drarivik.kbackup.net.request.Request;
import com.drarivik.user.core.net.http.HttpMethodName;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Turns a Request into the HttpClient request that invokeHttpRequest executes.
 */
final class RequestBuilder {

    /**
     * The params go into the query string, except for a POST without a body, which sends them
     * as a UTF-8 form. The request's headers are copied, Content-Length excepted: its value sets
     * the length of the body entity instead. Returns null for a method with no HttpClient form.
     */
    static HttpRequestBase build(Request<?> request) throws IOException {
        HttpMethodName method = request.getMethod();
        InputStream body = request.getBody();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // A form body is chosen only for a POST that has parameters and no stream. A PUT with a
        // body and params, for example, sends the params in the URL.
        boolean formBody = method == HttpMethodName.POST && body == null && !params.isEmpty();

        String url = request.getUrl();
        if (!formBody && !params.isEmpty()) {
            // Uses & when the URL already has a query, so a?x=1 plus y=2 becomes a?x=1&y=2.
            url += (url.indexOf('?') == -1 ? "?" : "&") + URLEncodedUtils.format(params, HTTP.UTF_8);
        }

        HttpRequestBase httpRequest;
        switch (method) {
            case GET:
                httpRequest = new HttpGet(url);
                break;
            case POST:
                httpRequest = new HttpPost(url);
                break;
            case PUT:
                httpRequest = new HttpPut(url);
                break;
            case DELETE:
                httpRequest = new HttpDelete(url);
                break;
            case HEAD:
                httpRequest = new HttpHead(url);
                break;
            default:
                // Methods other than the five listed return null before any header is read.
                return null;
        }

        long contentLength = -1;
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                // parseLong throws NumberFormatException on a non-numeric value. Without a
                // Content-Length header the length stays -1, meaning unknown.
                contentLength = Long.parseLong(header.getValue());
            } else {
                httpRequest.addHeader(header.getKey(), header.getValue());
            }
        }

        // Only HttpPost and HttpPut enclose entities here; GET, DELETE and HEAD drop any body the
        // request carries.
        if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
            HttpEntityEnclosingRequestBase enclosing = (HttpEntityEnclosingRequestBase) httpRequest;
            if (formBody) {
                enclosing.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            } else if (body != null) {
                enclosing.setEntity(new BodyEntity(body, contentLength, request.getBufferSize()));
            }
        }
        return httpRequest;
    }

    /**
     * Sends the request body without closing it, so that a stream with mark support can be
     * rewound and sent again on a retry; it counts as repeatable exactly then.
     */
    private static final class BodyEntity extends AbstractHttpEntity {

        private final InputStream content;
        private final long length;
        private final int bufferSize;

        BodyEntity(InputStream content, long length, int bufferSize) {
            this.content = content;
            this.length = length;
            // A zero or negative size falls back to 2048 bytes.
            this.bufferSize = bufferSize > 0 ? bufferSize : 2048;
        }

        @Override
        public boolean isRepeatable() {
            return content.markSupported();
        }

        @Override
        public long getContentLength() {
            return length;
        }

        @Override
        public InputStream getContent() {
            return content;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            byte[] buffer = new byte[bufferSize];
            // A remaining of -1 means read until end of stream; otherwise it caps the bytes sent.
            // For example, length 5000 with a 2048-byte buffer reads 2048, 2048, then 904.
            long remaining = length;
            int n;
            while (remaining != 0 && (n = content.read(buffer, 0,
                    remaining < 0 || remaining > bufferSize ? bufferSize : (int) remaining)) != -1) {
                out.write(buffer, 0, n);
                if (remaining > 0) {
                    // Only a known length counts down; with -1 the loop ends solely when read
                    // returns -1.
                    remaining -= n;
                }
            }
            out.flush();
        }

        @Override
        public boolean isStreaming() {
            // Reporting a streaming entity tells HttpClient the content comes from a live stream
            // rather than from data held in memory.
            return true;
        }
    }
}
