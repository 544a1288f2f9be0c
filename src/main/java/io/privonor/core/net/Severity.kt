/*
 * Log levels passed to Logger.log; ERROR is its only value.
 */
package io.privonor.core.net

enum class Severity {
    ERROR
}
