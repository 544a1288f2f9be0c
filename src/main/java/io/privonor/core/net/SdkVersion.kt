/*
 * Parses a fixed version string into major, minor and patch numbers.
 */
package io.privonor.core.net

class SdkVersion {
    val major: Int
    val minor: Int
    val patch: Int

    init {
        val list = "3.1.0".split(".")
        major = list[0].toInt()
        minor = list[1].toInt()
        // Dropping -beta lets a suffixed patch such as 0-beta parse as 0.
        patch = list[2].replace("-beta", "").toInt()
    }
}
