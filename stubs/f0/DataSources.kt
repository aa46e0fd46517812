// Stand-in for media3's data source factories (shrunk names): f0.g_2 the factory type, f0.n_2 the HTTP
// one (a headers, c connect and d read timeouts, e cross-protocol redirects).
package f0

interface g_2

class n_2 : g_2 {
  val headers = LinkedHashMap<String, String>()
  var c = 0
  var d = 0
  var e = false

  /**
   * Merges into earlier headers; media3's factory replaces them.
   */
  fun a(headers: Map<String, *>) = apply { headers.forEach { (k, v) -> this.headers[k] = v.toString() } }
}
