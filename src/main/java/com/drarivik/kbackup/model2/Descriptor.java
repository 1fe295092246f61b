/*
 * Read-only view exposing a name, path, token and label as strings.
 */
package com.drarivik.kbackup.model2;

public interface Descriptor {
    String getName();

    String getPath();

    String getToken();

    String getLabel();
}
