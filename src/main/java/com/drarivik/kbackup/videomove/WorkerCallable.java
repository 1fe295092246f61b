package com.drarivik.kbackup.videomove;

import java.util.concurrent.Callable;

/**
 * Worker that performs the task with the given parameters.
 */
abstract class WorkerCallable<P, R> implements Callable<R> {
    /**
     * Parameters the task works on.
     */
    P[] params;

    private WorkerCallable() {
    }

    WorkerCallable(byte unused) {
        this();
    }
}
