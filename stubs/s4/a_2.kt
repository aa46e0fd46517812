// Stand-in for okhttp's charset constants under their shrunk name (a: UTF-8).
package s4

import java.nio.charset.Charset

object a_2 {
  @JvmField val a: Charset = Charsets.UTF_8
}
