/*
 * Keeps two thread pools, each with three fixed threads, in a map under keys 0 and 1, filled once
 * by the static initializer. Their queues are unbounded, so extra tasks wait in line instead of
 * being rejected.
 */
package com.drarivik.kbackup.videomove;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorHolder {
    private static final Map<Integer, Executor> executors = new HashMap<Integer, Executor>();

    private static Executor defaultExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private static Executor backgroundExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        executors.put(0, defaultExecutor);
        executors.put(1, backgroundExecutor);
    }


    /**
     * Returns the pool stored under key 1.
     */
    public static Executor getBackgroundExecutor() {
        return executors.get(1);
    }

}
