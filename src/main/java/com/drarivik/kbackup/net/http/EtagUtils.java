package com.drarivik.kbackup.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers for the bodies exchanged with the storage server.
 */
public final class EtagUtils {

    /**
     * Chunk size of the picture encryption; encrypted bodies are read in multiples of it.
     */
    public static final int BLOCK_SIZE = 4096;

    /**
     * Strips the surrounding white space and quotes of an ETag header value, so that it reads as
     * the bare hex digest.
     */
    public static String normalize(String etag) {
        if (etag == null) {
            return null;
        }
        return etag.trim().replace("\"", "");
    }

    /**
     * Gzips the UTF-8 bytes of text. Returns null when text is null or compression fails.
     */
    public static byte[] compress(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            try {
                gzip.write(text.getBytes("UTF-8"));
            } finally {
                gzip.close();
            }
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }
}
