// Stands in for the runtime check of the TLS library: hands on to okhttp's Platform.isAndroid.
package env

object RuntimeEnv {
  fun isAndroid(): Boolean = okhttp3.internal.platform.Platform.isAndroid
}
