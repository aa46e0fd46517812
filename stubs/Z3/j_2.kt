// Stand-in for okhttp's MediaType parsing under its shrunk name (i: toMediaType), handing on to okhttp 4.12.
package Z3

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object j_2 {
  @JvmStatic
  fun i(text: String): MediaType = text.toMediaType()
}
