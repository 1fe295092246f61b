/*
 * Reads a file and supports mark and reset by reopening the file and skipping forward. bytesRead
 * counts the bytes read or skipped since the last mark or reset, and mark folds that count into
 * markPosition. Example: read 100 bytes, mark, read 40 more, then reset reopens the file, skips
 * 100 and sets bytesRead to 0. Every call clears the thread's interrupt flag through
 * Thread.interrupted().
 */
package com.drarivik.kbackup.net.request.body;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 普通文件输入流
 */
public final class PlainFileInputStream extends ResettableInputStream {

    private final File file;
    private FileInputStream fileStream = null;
    private long bytesRead = 0;
    private long markPosition = 0;

    public PlainFileInputStream(File file) throws FileNotFoundException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        this.fileStream = new FileInputStream(file);
        this.file = file;
    }

    @Override
    public void reset() throws IOException {
        fileStream.close();
        Thread.interrupted(); // clear the thread's interrupted state
        fileStream = new FileInputStream(file);
        long toSkip = markPosition;
        // skip can return less than asked, so the loop repeats until the mark position is reached.
        while (toSkip > 0) {
            long skipped = fileStream.skip(toSkip);
            toSkip -= skipped;
        }
        bytesRead = 0;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readlimit) {
        Thread.interrupted();
        // Marks add up: a mark after 100 bytes, then another after 50 more, gives a markPosition
        // of 150.
        markPosition += bytesRead;
        bytesRead = 0;
    }

    @Override
    public int available() throws IOException {
        Thread.interrupted();
        return fileStream.available();
    }

    @Override
    public void close() throws IOException {
        // close keeps markPosition, so a later reset reopens the file at the same place.
        fileStream.close();
        Thread.interrupted();
    }

    @Override
    public int read() throws IOException {
        Thread.interrupted();
        int value = fileStream.read();
        if (value != -1) {
            bytesRead += 1;
        } else {
            value = -1;
        }
        return value;
    }

    @Override
    public long skip(long ln) throws IOException {
        Thread.interrupted();
        long realSkipped = fileStream.skip(ln);
        bytesRead += realSkipped;
        return realSkipped;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        Thread.interrupted();
        int realReadCount = fileStream.read(b, off, len);
        bytesRead += realReadCount;
        return realReadCount;
    }
}
