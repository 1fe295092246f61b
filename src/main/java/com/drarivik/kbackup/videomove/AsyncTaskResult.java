package com.drarivik.kbackup.videomove;

/**
 * Holds a task together with its result or progress data.
 */
final class AsyncTaskResult<D> {
    final CustomAsyncTask task;
    final D[] data;

    /**
     * For results the handler reads only data[0]. Progress messages carry the whole array.
     */
    AsyncTaskResult(final CustomAsyncTask task, D... data) {
        this.task = task;
        this.data = data;
    }
}
