package io.privonor.core.net

/**
 * The outcome of a finished network request, handed to a [NetworkCallback].
 */
class NetworkResult
