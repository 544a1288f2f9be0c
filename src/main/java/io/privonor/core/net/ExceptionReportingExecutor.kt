/*
 * Scheduled thread pool that, when enabled, passes any failure of a finished task to a supplied
 * handler.
 */
package io.privonor.core.net

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor

abstract class ExceptionReportingExecutor constructor(
    corePoolSize: Int,
    private val flagEnabled: Boolean,
    protected val exceptionHandler: (Throwable) -> Unit,
) : ScheduledThreadPoolExecutor(corePoolSize) {

    override fun afterExecute(r: Runnable, t: Throwable?) {
        super.afterExecute(r, t)
        // With the flag off, the handler is never called.
        if (!flagEnabled) {
            return
        }
        var rt = t
        //  Check for exceptions wrapped inside Futures
        if (rt == null && r is Future<*>) {
            try {
                if (r.isDone) {
                    r.get()
                }

            } catch (exp: CancellationException) {
                rt = exp
            } catch (exp: ExecutionException) {
                // The cause is reported; if the cause is null, nothing is reported.
                rt = exp.cause
            } catch (exp: InterruptedException) {
                // Ignore/reset
                Thread.currentThread().interrupt()
            }
        }

        if (rt != null) {
            exceptionHandler(rt)
        }
    }
}
