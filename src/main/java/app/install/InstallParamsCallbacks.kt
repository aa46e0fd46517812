/*
 * Hands a getParams result to a caller's callback, success and failure each through its own
 * function.
 */
package app.install

import com.tortato.sdk.InstallParams
import com.tortato.sdk.InstallParamsCallback

public fun deliverParams(callback: InstallParamsCallback, params: InstallParams) {
    callback.onSuccess(params)
}

public fun deliverError(callback: InstallParamsCallback, e: Exception) {
    callback.onError(e)
}
