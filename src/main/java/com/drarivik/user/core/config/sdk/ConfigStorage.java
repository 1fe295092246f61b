/*
 * Typed key-value store contract: each getter takes a default for absent keys, and getName() gives
 * the name ConfigProvider uses as the store lookup key in request Uris.
 */
package com.drarivik.user.core.config.sdk;

public interface ConfigStorage {

    String getName();

    void putString(String key, String value);

    void putLong(String key, long value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    String getString(String key, String defaultValue);

    long getLong(String key, long defaultValue);

    int getInt(String key, int defaultValue);

    boolean getBoolean(String key, boolean defaultValue);
}
