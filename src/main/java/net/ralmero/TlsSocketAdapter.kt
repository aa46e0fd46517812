/*
 * Configures TLS sockets on Android by passing each socket to the first supported adapter that
 * matches it, and builds certificate chain cleaners from the platform's trust manager extensions.
 * The adapter list is fixed at construction. The Android 10 adapter comes first when the device
 * runs Android Q or later, followed by deferred Play provider, Conscrypt and BouncyCastle
 * adapters, and unsupported ones are dropped. Cleartext checks go to the network security policy.
 */
package net.ralmero

import adapters.AndroidCertificateChainCleaner

import okhttp3.internal.platform.android.Android10SocketAdapter
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter
import okhttp3.internal.platform.android.ConscryptSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

import android.annotation.SuppressLint
import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy

import okhttp3.internal.platform.Platform.Companion.isAndroid
import okhttp3.internal.tls.BasicCertificateChainCleaner
import okhttp3.internal.tls.CertificateChainCleaner

import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

/** Android platform that hands TLS socket work to the first socket adapter matching the socket. */
@SuppressLint("NewApi")
class TlsSocketAdapter : Platform() {
  private val providers: List<SocketAdapter>

  init {
    // List order sets priority, because the socket methods below use the first adapter whose
    // matchesSocket accepts the socket.
    providers = listOfNotNull(
      if (isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Android10SocketAdapter() else null,
      DeferredSocketAdapter(AndroidSocketAdapter.playProviderFactory),
      DeferredSocketAdapter(ConscryptSocketAdapter.factory),
      DeferredSocketAdapter(BouncyCastleSocketAdapter.factory)
    ).filter { it.isSupported() }
  }

  override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
    // A trust manager that the extensions constructor rejects leaves trustExtensions null, which
    // selects the basic cleaner.
    val trustExtensions = try {
      X509TrustManagerExtensions(trustManager)
    } catch (e: IllegalArgumentException) {
      null
    }

    val androidCleaner = if (trustExtensions != null) {
      AndroidCertificateChainCleaner(trustManager, trustExtensions)
    } else {
      null
    }

    // fall back to a basic cleaner over the platform's trust root index
    return androidCleaner ?: BasicCertificateChainCleaner(createTrustRootIndex(trustManager))
  }

  override fun configureTlsSocket(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
    // A socket that no adapter matches is left unconfigured, and selectProtocol then returns null
    // for it.
    providers.firstOrNull { it.matchesSocket(sslSocket) }?.configureTlsExtensions(sslSocket, hostname, protocols)
  }

  override fun selectProtocol(sslSocket: SSLSocket): String? {
    return providers.firstOrNull { it.matchesSocket(sslSocket) }
      ?.getSelectedProtocol(sslSocket)
  }

  override fun isCleartextPermitted(hostname: String): Boolean {
    return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
  }

  companion object {
    /**
     * Evaluated once when the class loads, using the same condition that adds the Android 10
     * adapter; CompatUtils.isEnabled reports this value.
     */
    val supportedOnDevice: Boolean = isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
  }
}
