// Stand-in for the analytics SDK's event sink: writes each forwarded bundle to the log, under its
// provider.
package sink

import android.content.Context
import android.os.Bundle
import android.util.Log

class BundleSink(private val context: Context?, private val kind: Int) {
  fun write(extras: Bundle?, provider: String?) {
    Log.i(provider, extras.toString())
  }
}
