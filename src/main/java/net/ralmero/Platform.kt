package net.ralmero

import okhttp3.Protocol
import okhttp3.internal.tls.BasicCertificateChainCleaner
import okhttp3.internal.tls.BasicTrustRootIndex
import okhttp3.internal.tls.CertificateChainCleaner
import okhttp3.internal.tls.TrustRootIndex

import java.security.cert.X509Certificate

import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

/** TLS platform defaults: a basic chain cleaner, no socket configuration, cleartext permitted. */
open class Platform {
  open fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner =
    BasicCertificateChainCleaner(createTrustRootIndex(trustManager))

  /**
   * Does nothing by default; overriding classes set protocols on the socket.
   */
  open fun configureTlsSocket(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {}

  /**
   * null means no protocol was negotiated.
   */
  open fun selectProtocol(sslSocket: SSLSocket): String? = null

  /**
   * Allows cleartext for every host.
   */
  open fun isCleartextPermitted(hostname: String): Boolean = true

  /** Uses the trust manager's own issuer lookup when its class declares one, else its accepted issuers. */
  fun createTrustRootIndex(trustManager: X509TrustManager): TrustRootIndex = try {
    // getDeclaredMethod sees only the trust manager's own class, so a subclass that inherits the
    // method takes the fallback.
    val method = trustManager.javaClass.getDeclaredMethod("findTrustAnchorByIssuerAndSignature", X509Certificate::class.java)
    // The method may not be public; this lets it be invoked.
    method.isAccessible = true
    CustomTrustRootIndex(trustManager, method)
  } catch (e: NoSuchMethodException) {
    // Fallback: the trust manager's accepted issuers serve as roots.
    BasicTrustRootIndex(*trustManager.acceptedIssuers)
  }
}
