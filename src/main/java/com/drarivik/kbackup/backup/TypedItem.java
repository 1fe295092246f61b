/*
 * A ContactRecord tagged by saveDuplicates with a duplicate type, where 0 means none, and with
 * key2, the key of its group's first contact.
 */
package com.drarivik.kbackup.backup;

public final class TypedItem extends ContactRecord {
    protected int type = 0;
    protected String key2 = null;

    public final void setType(int i) {
        this.type = i;
    }

    public final void setKey2(String str) {
        this.key2 = str;
    }

    public final int getType() {
        return type;
    }

    public final String getKey2() {
        return key2;
    }
}
