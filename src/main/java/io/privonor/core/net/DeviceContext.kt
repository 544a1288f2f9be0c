/*
 * Captures operating-system facts once, at construction, and serializes them as a JSON object that
 * leaves out every missing value.
 */
package io.privonor.core.net

import android.os.Build

import org.json.JSONObject

internal class DeviceContext(
    provider: DeviceInfoProvider,
) : JsonSerializable {
    /**
     * Initializers and the init block run in declaration order, so the provider is asked for root
     * status and then for architecture during construction.
     */
    private val name: String? = "Android"
    private val version: String? = Build.VERSION.RELEASE
    private val build: String? = Build.ID
    private val kernelVersion: String? = osVersion
    private val rooted: Boolean? = provider.isRooted()

    init {
        provider.getArchitecture()
    }

    /**
     * Stays null, so toJson never writes a theme key.
     */
    private val theme: String? = null

    override fun toJson(): JSONObject {
        val json = JSONObject()
        // Strings are written only when non-null and non-empty; for example, an empty Build.ID
        // leaves the build key out entirely.
        if (name != null && name.isNotEmpty()) {
            json.put("name", name)
        }
        if (version != null && version.isNotEmpty()) {
            json.put("version", version)
        }
        if (build != null && build.isNotEmpty()) {
            json.put("build", build)
        }
        if (kernelVersion != null && kernelVersion.isNotEmpty()) {
            json.put("kernel_version", kernelVersion)
        }
        if (rooted != null) {
            json.put("rooted", rooted)
        }
        if (theme != null) {
            json.put("theme", theme)
        }
        return json
    }

    companion object {
        /**
         * Reads the os.version property afresh on each access. A thrown exception, such as a
         * SecurityException, yields null, so kernel_version is omitted.
         */
        @Suppress("SwallowedException")
        private val osVersion: String?
            get() {
                var osVersion: String? = null
                try {
                    osVersion = System.getProperty("os.version")
                } catch (ex: Exception) {
                    // ignore
                }
                return osVersion
            }
    }
}
