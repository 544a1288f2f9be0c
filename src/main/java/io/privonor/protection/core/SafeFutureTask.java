/*
 * Wraps a Runnable or a Callable as a FutureTask; TaskExecutor runs it and then reads the result
 * with get, which here never throws InterruptedException.
 */
package io.privonor.protection.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link java.util.concurrent.FutureTask} whose {@code get} methods return {@code null}
 * and restore the interrupt flag when the waiting thread is interrupted.
 */
public final class SafeFutureTask<T> extends FutureTask<T> {
    private final AtomicBoolean notified = new AtomicBoolean(false);

    public SafeFutureTask(Runnable runnable) {
        // A task built from a Runnable completes with a null result.
        super(runnable, null);
    }

    public SafeFutureTask(Callable<T> callable) {
        super(callable);
    }

    /**
     * A no-op, so nothing runs when the task completes or is cancelled.
     */
    protected final void done() {
    }

    public final T get()
            throws ExecutionException {
        T result = null;
        try {
             // A null return can be the task's result or an interrupted wait; checking the
             // thread's interrupt flag tells them apart.
             result = super.get();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    public final T get(long timeout, TimeUnit unit)
            throws ExecutionException, TimeoutException {
        T result = null;
        try {
            result = super.get(timeout, unit);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

}
