package com.drarivik.kbackup.net.parser;

import com.drarivik.kbackup.net.listener.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Reads a response entity into memory.
 */
public final class EntityReader {

    /**
     * Returns the whole body, or null for a null entity. The listener, when given, gets the
     * number of bytes read so far after each read and the total once the body has ended. The
     * entity's stream is closed in any case.
     */
    public static byte[] read(HttpEntity entity, ProgressListener listener) throws IOException {
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        long length = entity.getContentLength();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(
                length > 0 && length < Integer.MAX_VALUE ? (int) length : 4096);
        long total = 0;
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
                total += n;
                if (listener != null) {
                    listener.onProgress(total);
                }
            }
        } finally {
            in.close();
        }
        if (listener != null) {
            listener.onComplete(total);
        }
        return bos.toByteArray();
    }
}
