/*
 * Holds one block of a file: byte offset, int size, an MD5 string (FileBlockSplitter stores a
 * Base64-encoded digest) and a url that FileInfo.toString prints. Setters do no checks.
 */
package com.drarivik.kbackup.net.transfer;

public final class BlockInfo {
    private String url;

    private String md5;

    private long offset;

    private int size;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final long getOffset() {
        return offset;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }
}
