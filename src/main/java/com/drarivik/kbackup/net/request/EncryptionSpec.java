/*
 * Describes encryption for a request from a raw key, which is stored as Base64 text with the
 * algorithm name set to AES256.
 */
package com.drarivik.kbackup.net.request;

import com.drarivik.user.core.net.utils.Base64;

public final class EncryptionSpec {

    private final String key;
    private String algorithm;
    private String iv;

    public EncryptionSpec(final byte[] key) {
        // Rejects a null or zero-length key before any encoding, so every instance holds a
        // non-empty key.
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("Encryption key must be specified");
        }

        this.algorithm = "AES256";
        this.key = Base64.encode(key);
    }

    public final String getKey() {
        return key;
    }

    public final String getAlgorithm() {
        return algorithm;
    }

    public final String getIv() {
        return iv;
    }

}
