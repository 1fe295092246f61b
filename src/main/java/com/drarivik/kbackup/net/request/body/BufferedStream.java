package com.drarivik.kbackup.net.request.body;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Gives a stream without mark support a buffered mark, so a request body can be rewound for a
 * retry. mark ignores the caller's read limit (callers pass -1): up to BUFFER_SIZE bytes read
 * after the mark can be replayed, and reset fails with an IOException beyond that.
 */
public final class BufferedStream extends BufferedInputStream {

    private static final int BUFFER_SIZE = 128 * 1024;

    public BufferedStream(InputStream in) {
        super(in, BUFFER_SIZE);
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(BUFFER_SIZE);
    }
}
