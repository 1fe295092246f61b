/*
 * Shared accessor contract for backup records: path, tag, size, hash, MIME type, display name and
 * a free-form string map. Entry and TransferEntry extend it.
 */
package com.drarivik.kbackup.openapi;

import java.util.Map;

public interface Record {

    void setPath(String path);

    String getPath();

    void setTag(String category);

    String getTag();

    void setSize(long size);

    long getSize();

    void setHash(String hash);

    String getHash();

    void setMimeType(String mimeType);

    String getMimeType();

    void setDisplayName(String displayName);

    String getDisplayName();

    /**
     * 通过扩展容器传递不可预知的内容
     *
     * @param extras 扩展的容器
     */
    void setExtras(Map<String, String> extras);

    Map<String, String> getExtras();
}
