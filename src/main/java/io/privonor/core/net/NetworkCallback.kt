/*
 * Receives a finished request's NetworkResult, or the exception that stopped it.
 */
package io.privonor.core.net

interface NetworkCallback {
    fun onSuccess(result: NetworkResult)

    fun onError(exception: Exception)
}
