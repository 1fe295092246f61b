/*
 * Holds the HttpClient passed in with the stream and otherwise reads exactly as
 * InterruptibleInputStream does.
 */
package com.drarivik.kbackup.net.request.body;

import java.io.InputStream;

import org.apache.http.client.HttpClient;

/**
 * 底层 httpclient 使用的输入流
 */
public final class HttpClientInputStream extends InterruptibleInputStream {

    private HttpClient httpClient;

    public HttpClientInputStream(InputStream in, HttpClient httpClient) {
        super(in);
        this.httpClient = httpClient;
    }
}
