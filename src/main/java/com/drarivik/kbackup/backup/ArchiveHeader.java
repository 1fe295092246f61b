/*
 * Holds an archive header as a CloudItem: a group id, ten other text fields, a version and a
 * count, with one getter and setter for each. getEncodedLength turns them into a single length
 * figure that leaves the group id out.
 */
package com.drarivik.kbackup.backup;

public final class ArchiveHeader extends CloudItem {
    private String name;
    private String path;
    private String hash;
    private String owner;
    private int version;
    private int count;
    private String mode;
    private String time;
    private String size;
    private String mime;
    private String thumb;
    private String tag;
    private String note;

    /**
     * The group id lives in the field named name and is reached only through these two methods.
     */
    public final String getGroupId() {
        return name;
    }

    public final void setGroupId(String str) {
        this.name = str;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final String getHash() {
        return hash;
    }

    public final void setHash(String str) {
        this.hash = str;
    }

    public final String getOwner() {
        return owner;
    }

    public final void setOwner(String str) {
        this.owner = str;
    }

    public final int getVersion() {
        return version;
    }

    public final void setVersion(int i) {
        this.version = i;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int i) {
        this.count = i;
    }

    public final String getMode() {
        return mode;
    }

    public final void setMode(String str) {
        this.mode = str;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String str) {
        this.time = str;
    }

    /**
     * Named getSizeText because the size here is a string, unlike CloudItem's getSize, which
     * returns a long.
     */
    public final String getSizeText() {
        return size;
    }

    public final void setSize(String str) {
        this.size = str;
    }

    public final String getMime() {
        return mime;
    }

    public final void setMime(String str) {
        this.mime = str;
    }

    public final String getThumb() {
        return thumb;
    }

    public final void setThumb(String str) {
        this.thumb = str;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String str) {
        this.tag = str;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String str) {
        this.note = str;
    }

    /**
     * Concatenates twelve values, the ten strings plus version and count, and adds 10 to the
     * length; name is not included. A null string adds the four characters of null. With every
     * string unset, version 2 and count 3, the result is 40 + 1 + 1 + 10 = 52.
     */
    public final int getEncodedLength() {
        return (path + hash + owner + version + count + mode + time + size + mime + thumb + tag + note).length() + 10;
    }
}
