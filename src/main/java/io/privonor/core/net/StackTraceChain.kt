/*
 * Converts a throwable's stack trace into a JSON frames array. Each frame gets one object holding
 * its method, class, file and line, and whether the class counts as app code.
 */
package io.privonor.core.net

import java.util.ArrayDeque

import org.json.JSONObject

/**
 * This is the stack trace interface, which contains information about a stack trace.
 */
/*
 "frames": [
     {
         "function": "...",
         "module": "...",
         "filename": "...",
         "abs_path": "...",
         "lineno": 0,
         "in_app": true
     },
     # ...
 ]
 */
internal class StackTraceChain(throwable: Throwable) : JsonSerializable {
    private val frames = ArrayDeque<FrameEntry>()

    init {
        // push inserts at the head, which reverses the order. For a trace [a, b, c] with a the
        // innermost call, frames iterate c, b, a, so the JSON lists the outermost call first and
        // the innermost last.
        for (element in throwable.stackTrace) {
            frames.push(FrameEntry(element))
        }
    }

    override fun toJson(): JSONObject {
        return JSONObject()
            .put("frames", ReportUtils.toJsonArray(frames))
    }

    private class FrameEntry(stackTraceElement: StackTraceElement) : JsonSerializable {
        private val function: String
        private val module: String
        private val filename: String?
        private val absPath: String?
        private val lineno: Int
        private val inApp: Boolean
        init {
            function = stackTraceElement.methodName
            module = stackTraceElement.className
            filename = stackTraceElement.fileName
            // abs_path carries the same bare file name as filename.
            absPath = stackTraceElement.fileName
            // The value is negative for frames whose line is unknown or native, as
            // StackTraceElement reports them.
            lineno = stackTraceElement.lineNumber
            // in_app is the opposite of ReportUtils.isExternalClass for the class name.
            inApp = !ReportUtils.isExternalClass(module)
        }

        /**
         * A null file name makes JSONObject.put remove filename and abs_path instead of writing
         * null.
         */
        override fun toJson(): JSONObject {
            return JSONObject()
                .put("function", function)
                .put("module", module)
                .put("filename", filename)
                .put("abs_path", absPath)
                .put("lineno", lineno)
                .put("in_app", inApp)
        }
    }
}
