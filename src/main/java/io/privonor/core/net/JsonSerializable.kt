/*
 * Lets a report part render itself as one JSON object, which ReportUtils.toJsonArray collects.
 */
package io.privonor.core.net

import org.json.JSONObject

internal interface JsonSerializable {
    fun toJson(): JSONObject
}
