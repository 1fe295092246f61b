/*
 * Keeps object metadata as a map from header names to values, with typed helpers for
 * Content-Length, Content-Type and Content-MD5.
 */
package com.drarivik.kbackup.net.request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds object metadata as header values.
 */
public final class ObjectMetadata implements Cloneable {

    private Map<String, Object> headers;

    public ObjectMetadata() {
        headers = new HashMap<String, Object>();
    }

    private ObjectMetadata(final ObjectMetadata other) {
        // Copies the map into a new HashMap, so a clone can change its headers without touching
        // the source; the values themselves are shared.
        this.headers = (other.headers == null ? null : new HashMap<String, Object>(other.headers));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new ObjectMetadata(this);
    }

    public Map<String, Object> getHeaders() {
        // Returns a read-only snapshot, so later setter calls do not show up in a map obtained
        // earlier.
        return Collections.unmodifiableMap(new HashMap<String, Object>(headers));
    }

    public long getContentLength() {
        // The cast holds because setContentLength autoboxes its long to a Long. An unset length
        // reads as 0: after setContentLength(1024) this returns 1024, and before it returns 0.
        Long contentLength = (Long) headers.get("Content-Length");
        if (contentLength == null) {
            return 0;
        }

        return contentLength.longValue();
    }

    public void setContentLength(long contentLength) {
        headers.put("Content-Length", contentLength);
    }

    public void setContentType(String contentType) {
        headers.put("Content-Type", contentType);
    }

    public void setContentMD5(final String base64MD5) {
        // A null digest removes the header instead of storing a null value.
        if (base64MD5 == null) {
            headers.remove("Content-MD5");
        } else {
            headers.put("Content-MD5", base64MD5);
        }
    }
}
