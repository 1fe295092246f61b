/*
 * Contract for one HTTP request: method, URL, fallback URLs, headers, parameters, body stream,
 * buffer size, the underlying HttpRequestBase, the owning task and an abort flag. TransferRequest
 * implements it.
 */
package com.drarivik.kbackup.net.request;

import com.drarivik.user.core.net.http.HttpMethodName;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public interface Request<T> {

    int getBufferSize();
    void setBufferSize(final int bufferSize);

    void setMethod(final HttpMethodName method);
    void setBody(InputStream body);
    void setUrl(String url);
    void putHeader(String key, String value);
    void setHeaders(Map<String, String> headers);
    void setHttpRequest(HttpRequestBase httpRequest);
    void setFallbackUrls(String[] urls);

    Map<String, String> getHeaders();
    void setParams(Map<String, String> params);
    Map<String, String> getParams();
    HttpMethodName getMethod();
    String getUrl();
    InputStream getBody();
    HttpRequestBase getHttpRequest();
    /**
     * Returns the task the request belongs to, typed raw, so the compiler does not check that
     * task's result type here.
     */
    AbstractTask getOwner();
    String[] getFallbackUrls();

    public void abort();
    public boolean isAborted();
}
