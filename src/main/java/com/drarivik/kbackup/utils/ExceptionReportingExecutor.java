/*
 * Thread pool that forwards task failures to CrashReporter.uncaughtException on the worker thread,
 * including failures captured inside submitted Futures.
 */
package com.drarivik.kbackup.utils;

import com.drarivik.kbackup.CrashReporter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExceptionReportingExecutor extends ThreadPoolExecutor {
	public ExceptionReportingExecutor(int poolSize, int maxPoolSize, TimeUnit timeUnit, BlockingQueue<Runnable> queue) {
		super(1, 1, 0, timeUnit, queue);
	}
	
	public ExceptionReportingExecutor(int coreThreadsNum, int maxThreadsNum, long timeout, TimeUnit tunit,
			BlockingQueue<Runnable> queue, RejectedExecutionHandler handler) {
		super(coreThreadsNum, maxThreadsNum, timeout, tunit, queue, handler);
	}
	
	@Override
	protected final void afterExecute(Runnable task, Throwable t) {
		super.afterExecute(task, t);
		
		// submit wraps tasks in a Future that stores the exception, so t arrives null; get on the
		// completed Future rethrows it as ExecutionException, whose cause is reported.
		if (t == null && task instanceof Future<?>) {
			try {
				Future<?> future = (Future<?>)task;
				
				if (future.isDone()) {
					future.get();
				}
			} catch (CancellationException e) {
                // ignore
            } catch (ExecutionException e) {
            	t = e.getCause();
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to the pool; a
                // cancelled task is not reported at all.
                Thread.currentThread().interrupt(); // ignore/reset
            }
		}
		
		if (t != null) {
			CrashReporter reporter = CrashReporter.getInstance();
			reporter.uncaughtException(Thread.currentThread(), t);
		}
	}
}
