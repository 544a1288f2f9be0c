/*
 * Logger that attaches a fixed set of fields to every message and hands it to the wrapped logger's
 * dispatcher. Deriving a logger adds fields without changing this one.
 */
package io.privonor.core.net

internal class ContextLogger(
    logger: Logger,
    loggerFields: LoggerFields,
) : Logger {
    /**
     * The fields are copied, so later puts on the caller's LoggerFields do not reach this logger.
     */
    private val loggerFields: LoggerFields = LoggerFields(loggerFields)

    override val delegate: LogDispatcher = logger.delegate
    override fun withFields(loggerFields: LoggerFields): Logger {
        val newFields = LoggerFields()
        // Existing fields merge first, so a key present in both takes the new value.
        newFields.merge(this.loggerFields)
        newFields.merge(loggerFields)

        return ContextLogger(delegate, newFields)
    }

    override fun error(tag: String, message: String) {
        delegate.log(tag, message, null, Severity.ERROR, loggerFields.asMap())
    }

    override fun error(tag: String, message: String, error: Throwable) {
        delegate.log(tag, message, error, Severity.ERROR, loggerFields.asMap())
    }

    override fun log(
        tag: String,
        message: String,
        error: Throwable?,
        severity: Severity
    ) {
        delegate.log(tag, message, error, severity, loggerFields.asMap())
    }
}
