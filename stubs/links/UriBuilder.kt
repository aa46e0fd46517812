// Stand-in for the Facebook SDK's URI helper: an https Uri with the bundle's values as its query.
package links

import android.net.Uri
import android.os.Bundle

object UriBuilder {
    fun defaultAuthority() = "m.facebook.com"

    fun build(authority: String, path: String, params: Bundle): Uri {
        val builder = Uri.Builder().scheme("https").authority(authority).path(path)
        for (key in params.keySet()) {
            @Suppress("DEPRECATION")
            params.get(key)?.let { builder.appendQueryParameter(key, it.toString()) }
        }
        return builder.build()
    }
}
