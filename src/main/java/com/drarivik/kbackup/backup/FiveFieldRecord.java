/*
 * A CloudItem record of five strings, with a fixed size and a text form made by running the fields
 * together.
 */
package com.drarivik.kbackup.backup;

public final class FiveFieldRecord extends CloudItem{
    private String name;
    private String path;
    private String hash;
    private String owner;
    private String extra;

    public final String getName() {
        return name;
    }

    public final void setName5(String str) {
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

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String str) {
        this.extra = str;
    }

    @Override
    public final String toString() {
        // Joins the fields with no separator, so unset fields print as null. Name a with path bc
        // reads the same as name ab with path c.
        return name + path + hash + owner + extra;
    }

    @Override
    public final long getSize() {
        // Reports 512 for every record, whatever its fields hold.
        return 512L;
    }
}
