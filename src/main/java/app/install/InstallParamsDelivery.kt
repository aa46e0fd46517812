package app.install

import com.tortato.sdk.Tortato
import com.tortato.sdk.InstallParamsCallback
import t4.v_2
import y4.o

public class InstallParamsDelivery(private val callback: InstallParamsCallback) {
    /**
     * Requests deferred install params and delivers success or error to the callback.
     */
    public suspend fun deliver() {
        // Failures from getParams never propagate. Success and error both reach the callback
        // through the same v_2.t(o.a) dispatch.
        try {
            val params = Tortato.getParams()
            v_2.t(o.a) {
                deliverParams(callback, params)
            }
        } catch (e: Exception) {
            v_2.t(o.a) {
                deliverError(callback, e)
            }
        }
    }
}
