/*
 * Logging calls that all end at delegate, a LogDispatcher; withFields gives a logger that adds
 * fields to each call.
 */
package io.privonor.core.net

interface Logger {
    val delegate: LogDispatcher

    fun withFields(loggerFields: LoggerFields): Logger

    fun error(tag: String, message: String)

    fun error(tag: String, message: String, error: Throwable)

    fun log(tag: String, message: String, error: Throwable?, severity: Severity)
}
