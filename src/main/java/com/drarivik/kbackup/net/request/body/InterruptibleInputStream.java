/*
 * Wraps another stream and calls isInterrupted() before each delegated call, or after it for
 * close, running onInterrupt() when the answer is true. The base check is Thread.interrupted(),
 * which clears the thread's flag, so one interrupt fires the callback once. Subclasses replace the
 * check, the callback, or both.
 */
package com.drarivik.kbackup.net.request.body;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 终断输入流
 */
public class InterruptibleInputStream extends FilterInputStream {

    /**
     * 终断输入流构造函数
     */
    protected InterruptibleInputStream(InputStream in) {
        super(in);
    }

    /**
     * 终断时
     *
     * @return 是否允许继续执行以终断请求
     */
    public boolean isInterrupted() {
        return Thread.interrupted();
    }

    /**
     * 检查被终断
     */
    private void checkInterrupt() {
        if (isInterrupted()) {
            onInterrupt();
        }
    }

    /**
     * 正在中断时的回调，按需实现
     */
    protected void onInterrupt() {
        // Do nothing, may override
    }

    @Override
    public int read() throws IOException {
        checkInterrupt();
        // The check does not stop the read here: the delegated call runs after onInterrupt
        // returns, unless that callback throws.
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkInterrupt();
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        checkInterrupt();
        return in.skip(n);
    }

    @Override
    public int available() throws IOException {
        checkInterrupt();
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
        // The check runs only after the wrapped stream is closed, so the close happens even when
        // an interrupt is pending.
        checkInterrupt();
    }

    @Override
    public synchronized void mark(int readlimit) {
        checkInterrupt();
        in.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        checkInterrupt();
        in.reset();
    }

    @Override
    public boolean markSupported() {
        checkInterrupt();
        return in.markSupported();
    }

}
