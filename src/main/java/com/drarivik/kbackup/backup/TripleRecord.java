/*
 * A three-string record, the phone type of a contact in the merge code. Its text form joins the
 * fields with &, and it is compared by name alone, ignoring case.
 */
package com.drarivik.kbackup.backup;

public final class TripleRecord {
    private String path = "";
    private String name = "";
    private String hash = "";

    @Override
    public final String toString() {
        return name + "&" + path + "&" + hash;
    }

    public final boolean isEmpty() {
        return (path == null || path.isEmpty()) && (name == null || name.isEmpty()) && (hash == null || hash.isEmpty());
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String s) {
        this.path = s;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String s) {
        this.name = s;
    }

    public final String getHash() {
        return this.hash;
    }

    public final void setHash(String s) {
        this.hash = s;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = true;
        // saveDuplicates adds a phone to a group's first contact only if no phone with the same
        // name, ignoring case, is already there, even when path and hash differ. The grouping step
        // itself matches names exactly.
        if (obj == null || !(obj instanceof TripleRecord) || !this.name.equalsIgnoreCase(((TripleRecord) obj).name)) {
            z = false;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        return this.name.length();
    }
}
