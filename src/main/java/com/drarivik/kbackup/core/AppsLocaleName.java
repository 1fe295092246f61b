/*
 * Holds one pair of locale and app name, with plain getters and setters.
 */
package com.drarivik.kbackup.core;

/**
 * An app's name in one locale.
 */
public final class AppsLocaleName {
    private String locale;
    private String name;

    public final String getLocale() {
        return locale;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        // For example "en:Clock". An unset field prints as "null".
        return locale + ":" + name;
    }
}
