/*
 * Typed key-value store contract in which each getter returns its default when the key is absent.
 * AppConfig exposes its ConfigPreferences through this type.
 */
package com.drarivik.kbackup.config;

public interface PrefStore
{

    public abstract String getName();

    public abstract void putString(String key, String value);

    public abstract String getString(String key, String defValue);

    public abstract void putBoolean(String key, boolean value);

    public abstract boolean getBoolean(String key, boolean defValue);

    public abstract void putInt(String key, int value);

    public abstract int getInt(String key, int defValue);

    public abstract void putLong(String key, long value);

    public abstract long getLong(String key, long defValue);
}
