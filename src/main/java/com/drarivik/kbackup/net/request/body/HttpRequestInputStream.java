package com.drarivik.kbackup.net.request.body;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 关联 HTTP 请求的输入流
 */
public final class HttpRequestInputStream extends InterruptibleInputStream {

    private final HttpRequestBase httpRequest;

    public HttpRequestInputStream(InputStream in, HttpRequestBase httpRequest) {
        super(in);
        this.httpRequest = httpRequest;
    }

    /**
     * 终断的回调
     */
    @Override
    public void onInterrupt() {
        httpRequest.abort();
        // Try to close the stream anyway
        try {
            close();
        } catch (IOException e) {
            // Ignore this exception here
        }
    }

}
