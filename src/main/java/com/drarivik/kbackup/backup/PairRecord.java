/*
 * A name-and-path pair whose identity is its name alone, compared ignoring case.
 */
package com.drarivik.kbackup.backup;

public final class PairRecord {
    private String path = "";
    private String name = "";

    @Override
    public final String toString() {
        // Joins name and path with a backslash and a hash.
        return name + "\\#" + path;
    }

    public final boolean isEmpty() {
        return (path == null || path.isEmpty()) && (name == null || name.isEmpty());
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

    @Override
    public final boolean equals(Object obj) {
        boolean z = true;
        // Path is ignored, so name a with path x equals name A with path y. A null name makes
        // equals and hashCode throw NullPointerException.
        if (obj == null || !(obj instanceof PairRecord) || !this.name.equalsIgnoreCase(((PairRecord) obj).name)) {
            z = false;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        return this.name.length();
    }
}
