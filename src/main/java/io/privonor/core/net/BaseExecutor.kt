package io.privonor.core.net

import android.util.Log

import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/**
 * An executor on a thread it does not own (such as the main thread): shutting it down only marks
 * it. Failures of its commands go to [exceptionHandler].
 */
abstract class BaseExecutor : AbstractExecutorService() {
    @Volatile
    private var shutdown = false

    var exceptionHandler: (Throwable) -> Unit = { Log.e("BaseExecutor", "command failed", it) }

    override fun shutdown() {
        shutdown = true
    }

    override fun shutdownNow(): List<Runnable> {
        shutdown = true
        return emptyList()
    }

    override fun isShutdown(): Boolean = shutdown

    override fun isTerminated(): Boolean = shutdown

    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean = shutdown
}
