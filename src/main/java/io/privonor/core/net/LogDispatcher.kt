package io.privonor.core.net

/**
 * The logger at the end of every chain: it writes each call with the fields gathered on the way.
 */
abstract class LogDispatcher : Logger {
    override val delegate: LogDispatcher
        get() = this

    abstract fun log(
        tag: String,
        message: String,
        error: Throwable?,
        severity: Severity,
        fields: Map<String, String>
    )

    override fun withFields(loggerFields: LoggerFields): Logger = ContextLogger(this, loggerFields)

    override fun error(tag: String, message: String) {
        log(tag, message, null, Severity.ERROR, emptyMap())
    }

    override fun error(tag: String, message: String, error: Throwable) {
        log(tag, message, error, Severity.ERROR, emptyMap())
    }

    override fun log(tag: String, message: String, error: Throwable?, severity: Severity) {
        log(tag, message, error, severity, emptyMap())
    }
}
