/*
 * Builds ExceptionReportingExecutor pools in three shapes, and the other factory methods only
 * delegate to them. Fixed pools keep exactly the given number of threads and queue extra tasks in
 * an unbounded LinkedBlockingQueue. The cached pool has no queue and adds threads as needed.
 * Rejected tasks throw RejectedExecutionException through AbortPolicy.
 */
package com.drarivik.kbackup.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools whose tasks report their exceptions to the crash reporter.
 */
public final class ExecutorFactory {

    public static ThreadPoolExecutor newFixedThreadPool(int threads) {
        // Core equals maximum and the queue is unbounded, so the pool never grows past threads and
        // submissions wait instead of being rejected.
        return new ExceptionReportingExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadPoolExecutor newFixedExecutor(int threads) {
        return newFixedThreadPool(threads);
    }

    public static ThreadPoolExecutor newFixedPool(int threads) {
        return newFixedThreadPool(threads);
    }

    public static ThreadPoolExecutor createThreadPool(int threads) {
        return newFixedThreadPool(threads);
    }

    public static ThreadPoolExecutor newSingleThreadExecutor() {
        return new ExceptionReportingExecutor(1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPoolExecutor newDefaultExecutor() {
        return newSingleThreadExecutor();
    }

    public static ThreadPoolExecutor newCachedThreadPool() {
        return new ExceptionReportingExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());
    }
}
