package com.drarivik.kbackup.videomove;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * A worker to provide pending task execution in a serial manner. Each task will be dispatched to THREAD_POOL_EXECUTOR
 * in a serial sequence.
 */
final class SerialTaskExecutor implements Executor {
    //任务队列
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    //当前活动任务
    Runnable active;

    private SerialTaskExecutor() {
    }

    SerialTaskExecutor(byte unused) {
        this();
    }

    @Override
    public synchronized void execute(final Runnable command) {
        // Each command is wrapped so that the next one is scheduled even if it throws.
        tasks.offer(new Runnable() {
            @Override
            public final void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // A null active means nothing is running. Otherwise the running wrapper's finally starts
        // the next task.
        if (active == null) {
            scheduleNext();
        }
    }

    /**
     * Runs on the pool thread after each task, so at most one task is handed to the pool at a
     * time.
     */
    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            CustomAsyncTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }
}
