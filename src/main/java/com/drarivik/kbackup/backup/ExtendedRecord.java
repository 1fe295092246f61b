/*
 * Plain holder for a versioned record: a count and text fields for name, path, hash, source,
 * target, mime, thumb, tag and note. Every field starts at 0 or an empty string, so getters return
 * non-null text until a setter stores null. Unlike the CloudItem records in this package, it
 * extends nothing and defines no toString, equals or size.
 */
package com.drarivik.kbackup.backup;

public final class ExtendedRecord {
    private int version = 0;
    private String name = "";
    private String path = "";
    private String hash = "";
    private int count = 0;
    private String source = "";
    private String target = "";
    private String mime = "";
    private String thumb = "";
    private String tag = "";
    private String note = "";

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int i) {
        this.version = i;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final String getHash() {
        return this.hash;
    }

    public final void setHash(String str) {
        this.hash = str;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int i) {
        this.count = i;
    }

    public final void setSource(String s) {
        this.source = s;
    }

    public final String getTarget() {
        return this.target;
    }

    public final void setTarget(String s) {
        this.target = s;
    }

    public final String getMime() {
        return this.mime;
    }

    public final void setMime(String str) {
        this.mime = str;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final void setThumb(String str) {
        this.thumb = str;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String str) {
        this.tag = str;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String str) {
        this.note = str;
    }
}
