package io.privonor.core.net

import org.json.JSONArray

internal object ReportUtils {
    private val EXTERNAL_PREFIXES = listOf(
        "java.", "javax.", "jdk.", "sun.", "kotlin.", "kotlinx.",
        "android.", "androidx.", "com.android.", "dalvik.", "libcore."
    )

    fun toJsonArray(items: Collection<JsonSerializable>): JSONArray {
        val array = JSONArray()
        for (item in items) {
            array.put(item.toJson())
        }
        return array
    }

    /**
     * "a.b.Type" gives ("a.b", "Type"); a name without a package gives (null, name).
     */
    fun splitClassName(className: String): Pair<String?, String> {
        val dot = className.lastIndexOf('.')
        return if (dot < 0) Pair(null, className) else Pair(className.substring(0, dot), className.substring(dot + 1))
    }

    /**
     * True for classes of the platform and its languages, which are not the app's own code.
     */
    fun isExternalClass(className: String): Boolean = EXTERNAL_PREFIXES.any { className.startsWith(it) }
}
