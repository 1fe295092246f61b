package com.drarivik.kbackup.videomove;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task of the move pages. onPreExecute runs on the calling thread, doInBackground on a
 * pool thread, then onPostExecute with its result, or onCancelled once cancel() was called, on the
 * thread that first loaded this class (the main thread), through InternalTaskHandler.
 */
abstract class CustomAsyncTask {
    /**
     * Pool the serial executor hands its tasks to, one at a time.
     */
    static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10));

    /**
     * Used by execute(): tasks run one after another in the order they were started.
     */
    static final Executor SERIAL_EXECUTOR = new SerialTaskExecutor((byte) 0);

    private static final InternalTaskHandler handler = new InternalTaskHandler((byte) 0);

    private final WorkerCallable<Void, Object> worker;
    private final FutureTask<Object> future;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean invoked = new AtomicBoolean();

    CustomAsyncTask() {
        worker = new WorkerCallable<Void, Object>((byte) 0) {
            @Override
            public Object call() throws Exception {
                invoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return postResult(doInBackground());
            }
        };
        future = new FutureTask<Object>(worker) {
            @Override
            protected void done() {
                // A task cancelled before it ran still ends through the handler, with onCancelled.
                if (!invoked.get()) {
                    postResult(null);
                }
            }
        };
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate(Object... values) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Interrupts a running doInBackground; onPostExecute is not called afterwards.
     */
    public final boolean cancel() {
        cancelled.set(true);
        return future.cancel(true);
    }

    public final CustomAsyncTask execute(Void... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final CustomAsyncTask executeOnExecutor(Executor executor, Void... params) {
        onPreExecute();
        worker.params = params;
        executor.execute(future);
        return this;
    }

    private Object postResult(Object result) {
        handler.obtainMessage(1, new AsyncTaskResult<Object>(this, result)).sendToTarget();
        return result;
    }

    /**
     * Called on the handler's thread with the result of doInBackground.
     */
    final void finish(Object result) {
        if (isCancelled()) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
    }
}
