/*
 * Immutable value holding the screen size, app version and id, device type and target SDK level.
 */
package io.privonor.core.net

import android.graphics.Point

data class BackendSetupInfo(
    val screenSize: Point,
    val appVersion: Long,
    val appId: String,
    val deviceType: String,
    val targetSdkVersion: Int
) {

    /**
     * The last field is labelled targetSDKVersion, so the text differs from the property name.
     */
    override fun toString(): String {
        return "BackendSetupInfo(screenSize=${screenSize}, appVersion=${appVersion}, appId=${appId}, deviceType=${deviceType}, targetSDKVersion=${targetSdkVersion})"
    }
}
