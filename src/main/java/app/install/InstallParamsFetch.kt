/*
 * Asks the server whether this install is matched and turns the reply into InstallParams. fetch
 * reads the stored clipboard token and install referrer from Tortato.prefs and adds device fields
 * from the fingerprint. It sends them as a JSON POST and parses the reply. A positive match is
 * also stored in Tortato.cachedParams. Every other outcome, including a thrown exception, returns
 * an unmatched result instead of propagating an error.
 */
package app.install

import android.os.Build
import app.device.AudioFocusController
import com.tortato.sdk.Tortato
import com.tortato.sdk.TortatoConfig
import com.tortato.sdk.Fingerprint
import com.tortato.sdk.InstallParams
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request

public class InstallParamsFetch(
    private val config: TortatoConfig,
    private val fingerprint: Fingerprint
) {
        /**
         * Fetches and parses deferred install parameters from the remote server.
         * @return Parsed install result from the server, or empty parameters when none are available.
         */
        public suspend fun fetch(): InstallParams {
        try {
            val prefs = Tortato.prefs
            // A missing key gives null, and that null is placed into the request map as it is.
            val clipboardToken = prefs.getString("clipboard_token", null)
            val installReferrer = prefs.getString("install_referrer", null)
            
            // colorDepth and maxTouchPoints are fixed constants rather than values read from the
            // device, while the processor count is read on each call.
            val deviceInfo = mapOf(
                "model" to fingerprint.model,
                "brand" to fingerprint.brand,
                "osVersion" to fingerprint.osVersion,
                "sdkVersion" to fingerprint.sdkVersion,
                "screenWidth" to fingerprint.screenWidth,
                "screenHeight" to fingerprint.screenHeight,
                "pixelRatio" to fingerprint.pixelRatio,
                "language" to fingerprint.language,
                "timezone" to fingerprint.timezone,
                "colorDepth" to 32,
                "hardwareConcurrency" to Runtime.getRuntime().availableProcessors(),
                "maxTouchPoints" to 5,
                "buildId" to Build.DISPLAY
            )
            
            val requestBody = mapOf(
                "appKey" to config.key,
                "fingerprintId" to fingerprint.id,
                "platform" to "android",
                "deviceInfo" to deviceInfo,
                "clipboardToken" to clipboardToken,
                "installReferrer" to installReferrer
            )
            
            // The non-null assertion turns a null serialization into an exception, which the catch
            // below converts into an unmatched result carrying the message.
            val jsonData = Tortato.json.toJson(requestBody)!!
            
            val request = Request.Builder().url("${config.server}/api/v1/install/params")
                .method("POST", AudioFocusController.createRequestBody(jsonData, "application/json".toMediaType()))
                .build()
            
            // use closes the response on every path, including the early return of a match.
            Tortato.await(Tortato.httpClient.newCall(request)).use { response ->
                // Reads the body as text, using the charset declared by its content type
                val body = response.body?.string()
                Tortato.log("Get params response: $body")
                
                // A status outside 2xx or a missing body skips parsing and falls through to the
                // unmatched result.
                if (response.code in 200..299 && body != null) {
                    // A body that parses to null fails the assertion, and a top level that is not
                    // a map fails the cast; both end in the catch.
                    val data = (Tortato.json.fromJson(body, Any::class.java) as Map<String, Any?>?)!!
                    // Numbers are expected as Double: 0.0 becomes 0, while a missing or
                    // non-numeric code becomes null and never equals 0.
                    val code = (data["code"] as? Double)?.toInt()
                    val responseData = data["data"] as? Map<String, Any>
                    
                    // All three checks must hold; code 0 with matched false, or matched sent as
                    // the string "true", still returns unmatched.
                    if (code == 0 && responseData != null && responseData["matched"] == true) {
                        // A missing or mistyped optional field becomes null, customParams falls
                        // back to an empty map, and a matchScore of 87.6 truncates to 87.
                        val params = InstallParams(
                            matched = true,
                            matchType = responseData["matchType"] as? String,
                            matchScore = (responseData["matchScore"] as? Double)?.toInt(),
                            channelCode = responseData["channelCode"] as? String,
                            channelName = responseData["channelName"] as? String,
                            customParams = responseData["customParams"] as? Map<String, Any> ?: emptyMap()
                        )
                        // Only matched results are cached; unmatched and error outcomes leave the
                        // cache unchanged.
                        Tortato.cachedParams = params
                        return params
                    }
                }
                
                return InstallParams(matched = false)
            }
        } catch (e: Exception) {
            Tortato.log("Error getting install params: ${e.message}")
            // A null exception message is replaced, so error is never null here.
            return InstallParams(matched = false, error = e.message ?: "Unknown error")
        }
    }
}
