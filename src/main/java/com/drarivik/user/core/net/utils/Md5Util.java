/*
 * Computes the 16-byte MD5 digest of a byte array, turning the checked missing-algorithm exception
 * into an unchecked IllegalStateException.
 */
package com.drarivik.user.core.net.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public final class Md5Util {

    public static byte[] digest2(byte[] data) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
           return messagedigest.digest(data);
        } catch (NoSuchAlgorithmException exception) {
           throw new IllegalStateException(exception);
        }
    }
}
