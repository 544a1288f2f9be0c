/*
 * Flattens a throwable and its chain of causes into a JSON values array with one entry per
 * exception. Each entry carries the exception's type, message, package and stack trace.
 */
package io.privonor.core.net

import java.util.ArrayDeque
import java.util.HashSet

import org.json.JSONObject

/*
 "values": [
   {
     "stacktrace": <stack trace interface>,
     "type": "...",
     "value": "...",
     "module": "..." # optional
   },
   # more exceptions, if available...
 ]
 */
internal class ExceptionChain(throwable: Throwable) : JsonSerializable {
    private val exceptions = ArrayDeque<ExceptionEntry>()

    /**
     * Walks cause links from the outermost throwable inward. The set stops the walk at a repeat,
     * so a chain A to B back to A yields entries for A and B only.
     */
    init {
        var e: Throwable? = throwable
        // Prevent circular exception causes
        val set = HashSet<Throwable>()
        while (e != null && !set.contains(e)) {
            exceptions.add(ExceptionEntry(e))
            set.add(e)
            e = e.cause
        }
    }

    override fun toJson(): JSONObject {
        // Entries keep insertion order, with the outermost exception first.
        return JSONObject()
            .put("values", ReportUtils.toJsonArray(exceptions))
    }

    private class ExceptionEntry(throwable: Throwable) : JsonSerializable {
        private val type: String
        private val value: String?
        private val module: String?
        private val stacktrace: StackTraceChain

        init {
            // The class name is split into a module part and a simple type. The module is omitted
            // when it is null or empty.
            val moduleAndType = ReportUtils.splitClassName(throwable.javaClass.name)
            module = moduleAndType.first
            type = moduleAndType.second
            // A null message reaches JSONObject.put, which removes the key, so value is absent
            // rather than null.
            value = throwable.message
            stacktrace = StackTraceChain(throwable)
        }

        override fun toJson(): JSONObject {
            val json = JSONObject()
                .put("type", type)
                .put("value", value)
                .put("stacktrace", stacktrace.toJson())
            if (module != null && module.isNotEmpty()) {
                json.put("module", module)
            }
            return json
        }
    }
}
