/*
 * Holds a user id, a type and a name and joins them into one pipe-separated key string.
 */
package com.drarivik.kbackup.model;

public final class CompositeKey {
    private String key;
    private String name;
    private int type;
    private int userId;

    /**
     * Builds the key at once, type first, then user id, then name, so userId 7, type 2 and name a
     * give 2|7|a; a null name yields 2|7|null.
     */
    public CompositeKey(int userId, int type, String name) {
        this.userId = userId;
        this.type = type;
        this.name = name;
        this.key = this.type + "|" + this.userId + "|" + this.name;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final String getName() {
        return this.name;
    }

    public final int getType() {
        return this.type;
    }

    public final String getKey() {
        if (this.key == null) {
            this.key = this.type + "|" + this.userId + "|" + this.name;
        }
        return this.key;
    }
}
