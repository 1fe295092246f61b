/*
 * Wraps a single mutable String value with a getter and setter.
 */
package com.drarivik.kbackup.model;

public final class Tag {
    private String value;

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String str) {
        this.value = str;
    }
}
