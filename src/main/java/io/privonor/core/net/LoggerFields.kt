/*
 * Mutable string-to-string map of log fields with chainable put and merge.
 */
package io.privonor.core.net

class LoggerFields {
    private val fields: MutableMap<String, String> = HashMap()

    constructor()
    constructor(other: LoggerFields) {
        fields.putAll(other.fields)
    }

    fun merge(other: LoggerFields): LoggerFields {
        for ((key, value) in other.fields) {
            put(key, value)
        }
        return this
    }

    fun put(key: String, value: Any?): LoggerFields {
        // Empty keys are skipped, and a null value is stored as the text null.
        if (key.isNotEmpty()) {
            fields[key] = value.toString()
        }
        return this
    }

    /**
     * Returns the backing map itself, so later puts show through.
     */
    fun asMap(): Map<String, String> = fields
}
