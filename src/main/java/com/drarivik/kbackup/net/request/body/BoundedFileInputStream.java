/*
 * Reads a file and caps the bytes returned at limit, counted from the start or from the last
 * reset. mark and reset work by file position rather than by buffering. mark adds the bytes read
 * since the previous mark to markPosition, and reset reopens the file and skips to that position.
 * Each call clears the thread's interrupt flag through Thread.interrupted().
 */
package com.drarivik.kbackup.net.request.body;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 有最大字节数限制的文件输入流
 */
public final class BoundedFileInputStream extends ResettableInputStream {

    private final File file;
    private final long limit;
    private FileInputStream fileStream = null;
    private long bytesSinceMark = 0;
    private long bytesRead = 0;
    private long markPosition = 0;
    private long fileLength = 0;

    public BoundedFileInputStream(File file, long limit) throws FileNotFoundException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        this.fileStream = new FileInputStream(file);
        this.file = file;
        this.limit = limit;
        this.fileLength = this.file.length();
    }

    public File getFile(){
        return file;
    }

    @Override
    public void reset() throws IOException {
        try {
            fileStream.close();
        } catch (IOException e) {
            // ignored
        }
        Thread.interrupted(); // clear the thread's interrupted state
        fileStream = new FileInputStream(file);
        long skipped = 0;
        // skip may return fewer bytes than asked, so the loop repeats until markPosition bytes are
        // passed.
        for (long toSkip = markPosition; toSkip > 0; toSkip -= skipped) {
            skipped = fileStream.skip(toSkip);
        }
        // bytesRead restarts at zero, so the full limit is available again from the mark.
        bytesRead = 0;
        bytesSinceMark = 0;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readlimit) {
        Thread.interrupted();
        // Example: read 300 bytes, mark, read 200 more, mark again, and markPosition is 500.
        markPosition += bytesSinceMark;
        bytesSinceMark = 0;
    }

    @Override
    public int available() throws IOException {
        Thread.interrupted();
        // Counts the bytes left under limit, not those left in the file.
        return (int) (limit - bytesRead);
    }

    @Override
    public void close() throws IOException {
        fileStream.close();
        // Closing also forgets the mark.
        markPosition = 0;
        bytesRead = 0;
        bytesSinceMark = 0;
        Thread.interrupted();
    }

    @Override
    public int read() throws IOException {
        Thread.interrupted();
        if (bytesRead >= limit) {
            return -1;
        }

        int value = fileStream.read();
        if (value == -1) {
            return -1;
        }

        bytesRead++;
        bytesSinceMark++;

        return value;
    }

    @Override
    public long skip(long ln) throws IOException {
        Thread.interrupted();
        // A request at least as long as the file skips nothing and returns 0.
        if (ln >= fileLength) {
            return 0;
        }
        long toSkip = ln;
        while (toSkip > 0) {
            toSkip -= fileStream.skip(toSkip);
        }
        // Skipped bytes move the mark position but do not count against limit.
        bytesSinceMark += ln;
        return ln;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        Thread.interrupted();
        if (bytesRead >= limit) {
            return -1;
        }
        int length = len;
        // Clamp to what is left: with limit 100, bytesRead 90 and len 32, at most 10 bytes are
        // read.
        if ((bytesRead + len) > limit) {
            length = (int) (limit - bytesRead);
        }
        int cnt = 0;
        try {
            cnt = fileStream.read(b, off, length);
        } catch (IOException e) {
            throw e;
        }
        bytesRead += cnt;
        bytesSinceMark += cnt;
        return cnt;
    }
}
