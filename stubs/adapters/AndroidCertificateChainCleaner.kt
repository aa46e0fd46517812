// Stands in for okhttp 4.12's AndroidCertificateChainCleaner, which is Kotlin-internal there: a cleaner that
// reaches it by name and hands on to it.
package adapters

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

class AndroidCertificateChainCleaner(trustManager: X509TrustManager, extensions: X509TrustManagerExtensions) : CertificateChainCleaner() {
  private val cleaner = Class.forName("okhttp3.internal.platform.android.AndroidCertificateChainCleaner")
    .getConstructor(X509TrustManager::class.java, X509TrustManagerExtensions::class.java)
    .newInstance(trustManager, extensions) as CertificateChainCleaner

  override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> = cleaner.clean(chain, hostname)
}
