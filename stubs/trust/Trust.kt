// Stands in for okhttp 4.12's basic chain cleaner and trust root index: typealiases to them.
package trust

typealias BasicCertificateChainCleaner = okhttp3.internal.tls.BasicCertificateChainCleaner
typealias TrustRootIndex = okhttp3.internal.tls.TrustRootIndex
