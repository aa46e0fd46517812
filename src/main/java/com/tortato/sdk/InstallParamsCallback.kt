package com.tortato.sdk

/**
 * Receives the result of Tortato.getParams(callback), on the main thread.
 */
interface InstallParamsCallback {
    /**
     * Gets the params once the lookup has finished.
     */
    fun onSuccess(params: InstallParams)

    fun onError(error: Exception)
}
