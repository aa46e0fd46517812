/*
 * Posts one app_open event for this install to the report endpoint on a best-effort basis: errors
 * are logged and swallowed, and the response body is never read.
 */
package app.install

import app.device.AudioFocusController
import com.tortato.sdk.Tortato
import com.tortato.sdk.TortatoConfig
import com.tortato.sdk.Fingerprint
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request

public class OpenReporter(
    private val config: TortatoConfig,
    private val fingerprint: Fingerprint,
    private val userId: Any?,
    private val channelCode: Any?
) {
    /**
     * Sends an `app_open` event to the install report endpoint.
     */
    public suspend fun report() {
        try {
            val requestBody = mutableMapOf<String, Any?>(
                "appKey" to config.key,
                "fingerprintId" to fingerprint.id,
                "platform" to "android",
                "event" to "app_open"
            )
            
            // userId and channelCode are added only when non-null, so the keys are left out rather
            // than sent as null.
            userId?.let { requestBody["userId"] = it }
            channelCode?.let { requestBody["channelCode"] = it }
            
            val jsonData = Tortato.json.toJson(requestBody)!!
            
            val request = Request.Builder().url("${config.server}/api/v1/install/report")
                .method("POST", AudioFocusController.createRequestBody(jsonData, "application/json".toMediaType()))
                .build()
            
            // The response is closed at once without checking its status, so a non-2xx reply is
            // handled the same as success.
            Tortato.await(Tortato.httpClient.newCall(request)).close()
        } catch (e: Exception) {
            Tortato.log("reportOpen error: ${e.message}")
        }
    }
}
