// Stands in for okhttp 4.12's certificate chain cleaner: a typealias to it.
package cleaner

typealias CertificateChainCleaner = okhttp3.internal.tls.CertificateChainCleaner
