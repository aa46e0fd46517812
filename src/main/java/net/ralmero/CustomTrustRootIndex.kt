/*
 * Finds a certificate's trusted issuer by reflectively calling a supplied method on a trust
 * manager, and serves as an OkHttp trust root index. Equality and hashing cover both the trust
 * manager and the method.
 */
package net.ralmero

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

import okhttp3.internal.tls.TrustRootIndex

class CustomTrustRootIndex(
  private val trustManager: X509TrustManager,
  private val findByIssuerAndSignatureMethod: Method
) : TrustRootIndex {

  override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
    try {
      // The method is invoked with the trust manager as receiver and the certificate as its only
      // argument. Its result is taken as a TrustAnchor, and that anchor's certificate is returned.
      val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, cert) as TrustAnchor
      return trustAnchor.trustedCert
    } catch (e: IllegalAccessException) {
      throw AssertionError("unable to get issues and signature", e)
    } catch (e: InvocationTargetException) {
      return null
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CustomTrustRootIndex) return false

    if (trustManager != other.trustManager) return false
    if (findByIssuerAndSignatureMethod != other.findByIssuerAndSignatureMethod) return false

    return true
  }

  override fun hashCode(): Int {
    var result = trustManager.hashCode()
    result = 31 * result + findByIssuerAndSignatureMethod.hashCode()
    return result
  }

  override fun toString(): String {
    return "CustomTrustRootIndex(trustManager=$trustManager, findByIssuerAndSignatureMethod=$findByIssuerAndSignatureMethod)"
  }
}
