package app.install

import com.tortato.sdk.Tortato
import com.tortato.sdk.InstallParamsCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class InstallParamsDelivery(private val callback: InstallParamsCallback) {
    /**
     * Requests deferred install params and delivers success or error to the callback.
     */
    public suspend fun deliver() {
        // Failures from getParams never propagate. Success and error both reach the callback
        // through the same withContext(Dispatchers.Main) dispatch.
        try {
            val params = Tortato.getParams()
            withContext(Dispatchers.Main) {
                deliverParams(callback, params)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                deliverError(callback, e)
            }
        }
    }
}
