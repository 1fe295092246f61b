/*
 * A ten-string record, the element type of a contact's e-mail list in the merge code, compared by
 * its whole text form ignoring case.
 */
package com.drarivik.kbackup.backup;

public final class TenFieldRecord {
    private String name = "";
    private String path = "";
    private String hash = "";
    private String size = "";
    private String time = "";
    private String type = "";
    private String flag = "";
    private String extra = "";
    private String icon = "";
    private String state = "";

    @Override
    public final String toString() {
        // Joins all ten fields with a backslash and a hash. A null field prints as null, so it
        // matches a field that holds that word.
        return name + "\\#" + path + "\\#" + hash + "\\#" + size + "\\#" + time + "\\#" + type + "\\#" + flag + "\\#" + extra + "\\#" + icon + "\\#" + state;
    }

    /**
     * True only when all ten fields are null or empty. A new record is empty, since every field
     * starts as an empty string.
     */
    public final boolean isEmpty() {
        return (icon == null || icon.isEmpty()) && (state == null || state.isEmpty()) && (name == null || name.isEmpty()) && (path == null || path.isEmpty()) && (hash == null || hash.isEmpty()) && (size == null || size.isEmpty()) && (time == null || time.isEmpty()) && (type == null || type.isEmpty()) && (flag == null || flag.isEmpty()) && (extra == null || extra.isEmpty());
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

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String s) {
        this.time = s;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String s) {
        this.type = s;
    }

    public final String getFlag() {
        return this.flag;
    }

    public final void setFlag(String s) {
        this.flag = s;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final void setExtra(String s) {
        this.extra = s;
    }

    public final String getIconValue() {
        return this.icon;
    }

    public final void setIcon(String s) {
        this.icon = s;
    }

    public final String getState() {
        return this.state;
    }

    public final void setState(String s) {
        this.state = s;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (obj != null && (obj instanceof TenFieldRecord)) {
            TenFieldRecord other = (TenFieldRecord) obj;
            // saveDuplicates adds a contact's e-mail to the group's first contact only when no
            // equal e-mail is already there. So two e-mails that differ only in letter case, in
            // any field, merge into one.
            z = toString().equalsIgnoreCase(other.toString());
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // Returns the length of the joined text, which strings equal ignoring case share. With all
        // fields empty the length is 18, from the nine separators.
        return toString().length();
    }
}
