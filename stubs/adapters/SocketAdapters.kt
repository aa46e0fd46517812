// Stands in for okhttp 4.12's Android TLS socket adapters and chain cleaner: typealiases to them, and a
// cleaner handing on to okhttp's AndroidCertificateChainCleaner (Kotlin-internal there, so reached by name).
package adapters

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

typealias SocketAdapter = okhttp3.internal.platform.android.SocketAdapter
typealias Android10SocketAdapter = okhttp3.internal.platform.android.Android10SocketAdapter
typealias AndroidSocketAdapter = okhttp3.internal.platform.android.AndroidSocketAdapter
typealias ConscryptSocketAdapter = okhttp3.internal.platform.android.ConscryptSocketAdapter
typealias DeferredSocketAdapter = okhttp3.internal.platform.android.DeferredSocketAdapter
typealias FallbackSocketAdapter = okhttp3.internal.platform.android.BouncyCastleSocketAdapter

class TrustManagerImpl(trustManager: X509TrustManager, extensions: X509TrustManagerExtensions) : CertificateChainCleaner() {
  private val cleaner = Class.forName("okhttp3.internal.platform.android.AndroidCertificateChainCleaner")
    .getConstructor(X509TrustManager::class.java, X509TrustManagerExtensions::class.java)
    .newInstance(trustManager, extensions) as CertificateChainCleaner

  override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> = cleaner.clean(chain, hostname)
}
