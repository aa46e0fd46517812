// Stand-in for okhttp's Request.Builder under its shrunk name (kind 1 builds requests), handing on to okhttp 4.12.
package A

import okhttp3.Request
import okhttp3.RequestBody

class e_2(@Suppress("UNUSED_PARAMETER") kind: Int) {
  private val builder = Request.Builder()

  /** url */
  fun h(url: String): e_2 = apply { builder.url(url) }

  /** method */
  fun f(method: String, body: RequestBody?): e_2 = apply { builder.method(method, body) }

  /** build */
  fun b(): Request = builder.build()
}
