/*
 * A four-string record compared by its text form, ignoring case.
 */
package com.drarivik.kbackup.backup;

public final class FourFieldRecord {
    private String name = "";
    private String path = "";
    private String hash = "";
    private String size = "";

    @Override
    public final String toString() {
        // Joins the fields with a backslash and a hash. Name A, path b and two empty fields give
        // A\#b\#\#, which is eight characters.
        return name + "\\#" + path + "\\#" + hash + "\\#" + size;
    }

    public final boolean isEmpty() {
        return (name == null || name.isEmpty()) && (path == null || path.isEmpty()) && (hash == null || hash.isEmpty()) && (size == null || size.isEmpty());
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String s) {
        this.name = s;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String s) {
        this.path = s;
    }

    public final String getHash() {
        return this.hash;
    }

    public final void setHash(String s) {
        this.hash = s;
    }

    public final String getSize() {
        return this.size;
    }

    public final void setSize(String s) {
        this.size = s;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (obj != null && (obj instanceof FourFieldRecord)) {
            FourFieldRecord other = (FourFieldRecord) obj;
            // Compares the joined text ignoring case, so name A and name a are equal when the
            // other fields match.
            z = toString().equalsIgnoreCase(other.toString());
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // Returns the length of the joined text. Strings that are equal ignoring case have the
        // same length, so equal records share a hash code.
        return toString().length();
    }
}
