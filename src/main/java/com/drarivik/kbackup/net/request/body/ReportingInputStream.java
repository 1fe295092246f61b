/*
 * Counts bytes as they pass through and reports them to a CallbackDispatcher as TransferTask
 * objects. addCount dispatches a task on each successful read and sets pendingCount back to zero
 * right away. At end of stream a task is sent only when trailerEnabled is set. reset and close
 * each dispatch the count held at that moment.
 */
package com.drarivik.kbackup.net.request.body;

import com.drarivik.kbackup.net.listener.CallbackDispatcher;
import com.drarivik.kbackup.net.listener.TransferTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * 上报流量的输入流
 */
public final class ReportingInputStream extends InterruptibleInputStream {

    private CallbackDispatcher reporter;
    private int pendingCount;
    private boolean trailerEnabled;

    public ReportingInputStream(InputStream in, CallbackDispatcher reporter) {
        super(in);
        this.reporter = reporter;
    }

    @Override
    public int read() throws IOException {
        int ch = super.read();
        if (ch == -1) {
            onEndOfStream();
        } else {
            addCount(1);
        }
        return ch;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // The task is sent even when pendingCount is zero, so the dispatcher hears of each reset;
        // it is tagged with setBufferSize(32).
        TransferTask task = new TransferTask(pendingCount);
        task.setBufferSize(32);
        reporter.dispatch(task);
        pendingCount = 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int readSize = super.read(buffer, offset, length);
        if (readSize == -1) {
            onEndOfStream();
        }
        if (readSize != -1) {
            addCount(readSize);
        }
        return readSize;
    }

    @Override
    public void close() throws IOException {
        if (pendingCount > 0) {
            reporter.dispatch(new TransferTask(pendingCount));
            pendingCount = 0;
        }
        super.close();
    }

    private void onEndOfStream() {
        if (trailerEnabled) {
            TransferTask task = new TransferTask(pendingCount);
            // End-of-stream tasks are tagged with setBufferSize(4), apart from the 32 used by
            // reset.
            task.setBufferSize(4);

            pendingCount = 0;
            reporter.dispatch(task);
        }
    }

    private void addCount(int count) {
        pendingCount += count;

        reporter.dispatch(new TransferTask(pendingCount));
        pendingCount = 0;
    }
}
