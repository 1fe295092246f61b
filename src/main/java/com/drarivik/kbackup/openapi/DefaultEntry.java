/*
 * Plain mutable holder for Entry. Each setter stores its argument by reference and each getter
 * returns it, with no validation. String fields start null, size starts at 0 and extras starts
 * null, so callers must allow for those values.
 */
package com.drarivik.kbackup.openapi;

import java.util.Map;

/**
 * 记录类型实现
 */
public class DefaultEntry implements Entry {

    private String path = null;
    private long size = 0;
    private String hash = null;
    private String mimeType = null;
    private String displayName = null;
    private String tag = null;
    /**
     * The map passed to setExtras is kept as the same object, so later changes by the caller show
     * through getExtras.
     */
    private Map<String, String> extras = null;

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final void setPath(String path) {
        this.path = path;
    }

    @Override
    public final long getSize() {
        return size;
    }

    @Override
    public final void setSize(long size) {
        this.size = size;
    }

    @Override
    public final String getHash() {
        return hash;
    }

    @Override
    public final void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public final String getMimeType() {
        return mimeType;
    }

    @Override
    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public final String getDisplayName() {
        return displayName;
    }

    @Override
    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public final String getTag() {
        return tag;
    }

    @Override
    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public final Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public final void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
