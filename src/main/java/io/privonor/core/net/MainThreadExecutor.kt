/*
 * Runs each command later on the main looper. A throwable from the command goes to
 * exceptionHandler instead of escaping into the looper.
 */
package io.privonor.core.net

import android.os.Handler
import android.os.Looper

class MainThreadExecutor : BaseExecutor() {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post {
            try {
                command.run()
            } catch (throwable: Throwable) {
                exceptionHandler(throwable)
            }
        }
    }
}
