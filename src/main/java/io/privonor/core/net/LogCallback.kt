/*
 * Network callback that only writes the outcome to logcat: a debug line on success, or an error
 * line with the exception on failure.
 */
package io.privonor.core.net

import android.util.Log

internal class LogCallback : NetworkCallback {

    override fun onSuccess(result: NetworkResult) {
        Log.d(TAG, "Network request completed successfully")
    }

    override fun onError(exception: Exception) {
        Log.e(TAG, "Network Request onError", exception)
    }

    companion object {
        const val TAG = "PrivonorSentry"
    }
}
