/*
 * Default Request implementation: a mutable holder that a sender fills with method, URL, headers,
 * parameters and body, tied for life to the owning task passed in. Headers and parameters live in
 * maps created once, so setHeaders and setParams copy entries into them rather than replacing
 * them. The abort flag only records that abort was called; acting on it is left to the code that
 * runs the request.
 */
package com.drarivik.kbackup.net.request;

import com.drarivik.user.core.net.http.HttpMethodName;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public final class TransferRequest<T> implements Request<T> {

    /**
     * Defaults are a 2048 buffer and POST, until setBufferSize or setMethod changes them.
     */
    private int bufferSize = 2048;
    private HttpMethodName method = HttpMethodName.POST;
    private String[] fallbackUrls;
    private String url;
    private InputStream body;
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * LinkedHashMap keeps parameters in insertion order: putting a and then b yields a before b
     * when iterated.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private HttpRequestBase httpRequest;
    private final AbstractTask owner;

    private boolean aborted = false;

    public TransferRequest(AbstractTask owner) {
        this.owner = owner;
    }

    @Override
    public final int getBufferSize() {
        return bufferSize;
    }

    @Override
    public final void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public final void putHeader(final String key, final String value) {
        headers.put(key, value);
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final Map<String, String> getParams() {
        return params;
    }

    public final HttpMethodName getMethod() {
        return method;
    }

    public final void setMethod(final HttpMethodName method) {
        this.method = method;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final InputStream getBody() {
        return body;
    }

    public final void setBody(final InputStream body) {
        this.body = body;
    }

    public final void setHeaders(final Map<String, String> headers) {
        // Clears and refills the existing map, so a map obtained earlier from getHeaders sees the
        // new entries. A null argument leaves the map empty and throws NullPointerException.
        this.headers.clear();
        this.headers.putAll(headers);
    }

    public final void setParams(Map<String, String> params) {
        // Follows the same copy-in rule as setHeaders, and entries land in the order in which the
        // given map iterates.
        this.params.clear();
        this.params.putAll(params);
    }

    public final HttpRequestBase getHttpRequest() {
        return httpRequest;
    }

    public final void setHttpRequest(HttpRequestBase httpRequest) {
        this.httpRequest = httpRequest;
    }

    public final AbstractTask getOwner() {
        return owner;
    }

    public final String[] getFallbackUrls() {
        return fallbackUrls;
    }

    public final void setFallbackUrls(String[] fallbackUrls) {
        this.fallbackUrls = fallbackUrls;
    }

    /**
     * Only sets the flag; it does not touch httpRequest or the body stream.
     */
    public final void abort() {
        aborted = true;
    }

    public final boolean isAborted() {
        return aborted;
    }
}
