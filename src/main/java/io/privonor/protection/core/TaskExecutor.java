package io.privonor.protection.core;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** Singleton that schedules work on the executor belonging to an {@link ExecutorType}. */
public final class TaskExecutor {

    private static volatile TaskExecutor instance;
    private final ExecutorProvider executors = new DefaultExecutorProvider();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Delivers the failure or the value to {@code callback} on the executor of {@code dstType};
     * when {@code triggerType} equals {@code dstType} it is also delivered directly.
     */
    private <T> void dispatchResult(ExecutorType triggerType,  ExecutorType dstType,
                                    Exception failure, T value, ResultCallback<T> callback) {
        // With no callback the outcome is dropped; the task itself has already run by this point.
        if (callback == null) {
            return;
        }
        if (triggerType == dstType) {
            if (failure != null) {
                callback.onFailure(failure);
            } else {
                callback.onSuccess(value);
            }
        }

        getExecutor(dstType).execute(() -> {
            if (failure != null) {
                callback.onFailure(failure);
            } else {
                callback.onSuccess(value);
            }
        });
    }

    /**
     * Runs on the executor thread. run() completes the task first, so get() returns without
     * blocking. An exception from the callable comes out of get() as ExecutionException and is
     * delivered as the failure.
     */
    private void runTask(SafeFutureTask task, ExecutorType triggerType, ExecutorType dstType, ResultCallback callback) {
        try {
            task.run();
            dispatchResult(triggerType, dstType, null, task.get(), callback);
        } catch (Exception e) {
            dispatchResult(triggerType,  dstType, e, null, callback);
        }

    }

    /** Submits a fire-and-forget task on the NETWORK executor and returns its future. */
    public final SafeFutureTask submitNetwork(Runnable action) {
        final ExecutorType executorType = ExecutorType.NETWORK;
        SafeFutureTask task = new SafeFutureTask(action);
        // submit wraps the task in another future, so callers see completion only through the
        // returned task.
        getExecutor(executorType).submit( task);
        return task;
    }

    /**
     * Runs {@code callable} on NETWORK and delivers success/failure to {@code listener} on MAIN.
     */
    public final SafeFutureTask executeNetwork(Callable callable, ResultCallback listener) {
        final ExecutorType executorType = ExecutorType.NETWORK;
        final ExecutorType dstType = ExecutorType.MAIN;

        final SafeFutureTask task = new SafeFutureTask(callable);
        Executor executor = getExecutor(executorType);
        // The task runs inside this wrapper instead of being submitted directly, so its result can
        // be forwarded once it finishes. The returned task completes before the listener is
        // called.
        executor.execute(() -> runTask(task, executorType, dstType, listener));
        return task;
    }

    /** Submits an IO task. */
    public final SafeFutureTask<?> submitIo(Runnable action) {
        final ExecutorType executorType = ExecutorType.IO;
        SafeFutureTask task = new SafeFutureTask<Object>(action);
        getExecutor(executorType).submit( task);
        return task;
    }

    /** Posts {@code action} to the main thread. */
    public final void runOnMain(Runnable action) {
        getExecutor(ExecutorType.MAIN).execute(action);
    }

    // Main and network have executors of their own; any other type runs on io.
    final ExecutorService getExecutor(ExecutorType type) {
        if (type != ExecutorType.MAIN) {
            if (type != ExecutorType.NETWORK) {
                return executors.ioExecutor();
            }
            return executors.networkExecutor();
        }
        return executors.mainExecutor();
    }
}
