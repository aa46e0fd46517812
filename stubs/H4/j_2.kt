// Stand-in for okhttp's call (j_2), response, response body and okio's source under shrunk names, handing on to
// okhttp 4.12.
package H4

import java.io.Closeable
import java.nio.charset.Charset
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSource

class j_2(client: OkHttpClient, request: Request) {
  val call: Call = client.newCall(request)
}

class Response(private val raw: okhttp3.Response) : Closeable {
  /** body */
  val g: ResponseBody? = raw.body?.let(::ResponseBody)

  /** status code */
  val d: Int
    get() = raw.code

  override fun close() = raw.close()
}

class ResponseBody(private val raw: okhttp3.ResponseBody) {
  /** 0: c is the media type itself (else its text) */
  val a: Int = 0
  val c: Any? = raw.contentType()

  /** source */
  fun b(): BodySource = BodySource(raw.source())
}

class BodySource(val raw: BufferedSource) : Closeable {
  /** readString */
  fun n(charset: Charset): String = raw.readString(charset)

  override fun close() = raw.close()
}
