/*
 * Holds seven fields describing one transfer result; they are written only through setters, and
 * the class declares no getter.
 */
package com.drarivik.kbackup.net;

public final class TransferResult {
    private int code;

    private String hash;

    private long time;

    /**
     * 文件大小
     */
    private long size;

    private String key;

    private String url;

    private String name;

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public final void setTime(long time) {
        this.time = time;
    }


}
