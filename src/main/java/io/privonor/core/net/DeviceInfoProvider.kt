/*
 * Reports the device as rooted when its build tags contain test-keys or any known su path exists,
 * and gives the first supported ABI, falling back to the JVM architecture.
 */
package io.privonor.core.net

import android.os.Build

import java.io.File

/**
 * Answers from the device this runs on.
 */
open class DeviceInfoProvider {
    open fun isRooted(): Boolean? {
        if (Build.TAGS?.contains("test-keys") == true) {
            return true
        }
        return SU_PATHS.any { File(it).exists() }
    }

    open fun getArchitecture(): String? = Build.SUPPORTED_ABIS.firstOrNull() ?: System.getProperty("os.arch")

    private companion object {
        val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
    }
}
