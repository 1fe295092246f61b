/*
 * Passes bytes through from the wrapped stream and feeds every byte a read returns into an MD5
 * digest. mark saves a clone of the digest and reset restores it, so bytes read again after a
 * reset are not hashed twice. getDigest completes the hash, and MessageDigest.digest also resets
 * the digest.
 */
package com.drarivik.kbackup.net.request.body;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5输入流
 */
public final class Md5InputStream extends InterruptibleInputStream {
    private MessageDigest digest;
    private MessageDigest markDigest;

    public Md5InputStream(InputStream in) {
        super(in);
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("unexpected", e);
        }
    }

    public byte[] getDigest() {
        // Call this once, after the whole stream is read; a second call returns the hash of the
        // bytes read since the first call.
        return digest.digest();
    }

    @Override
    public void mark(int readlimit) {
        super.mark(readlimit);
        // The snapshot is taken only when the wrapped stream supports marks.
        if (markSupported()) {
            try {
                markDigest = (MessageDigest) digest.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException("unexpected", e);
            }
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // Without an earlier mark, reset leaves the digest as it is.
        if (markDigest != null) {
            try {
                digest = (MessageDigest) markDigest.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException("unexpected", e);
            }
        }
    }

    @Override
    public int read() throws IOException {
        int ch = super.read();
        if (ch != -1) {
            digest.update((byte) ch);
        }
        return ch;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int readSize = super.read(buffer, offset, length);
        if (readSize != -1) {
            digest.update(buffer, offset, readSize);
        }
        return readSize;
    }
}
