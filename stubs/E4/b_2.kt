// Stand-in for okhttp's Util under its shrunk name (s: the charset a body's byte order mark names, else the given
// one), handing on to okhttp 4.12.
package E4

import H4.BodySource
import java.nio.charset.Charset
import okhttp3.internal.readBomAsCharset

object b_2 {
  @JvmStatic
  fun s(source: BodySource, default: Charset): Charset = source.raw.readBomAsCharset(default)
}
