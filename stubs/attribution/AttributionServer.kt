// Stand-in for the attribution server: a JDK HttpServer on 127.0.0.1 (a free port) answering POST
// /api/v1/install/params and /api/v1/install/report with {"code":0,"data":{...}}.
package attribution

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class AttributionServer(private val appKey: String) : Closeable {
  private val gson = GsonBuilder().serializeNulls().create()
  private val links = ConcurrentHashMap<String, Map<String, Any?>>()
  private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

  /** Every request body received (params lookups and kept reports), with its path. */
  val received = CopyOnWriteArrayList<Pair<String, Map<*, *>>>()

  /** When set, every request gets this status and text instead. */
  @Volatile var reply: Pair<Int, String>? = null

  val url = "http://127.0.0.1:${http.address.port}"

  init {
    http.createContext("/") { ex -> ex.use { answer(it) } }
    http.start()
  }

  /** Registers a link: a params lookup with this fingerprintId matches it. */
  fun registerLink(fingerprintId: String, channelCode: String, channelName: String, customParams: Map<String, Any?>) {
    links[fingerprintId] = mapOf(
      "matched" to true, "matchType" to "fingerprint", "matchScore" to 87.5,
      "channelCode" to channelCode, "channelName" to channelName, "customParams" to customParams,
    )
  }

  private fun answer(ex: HttpExchange) {
    val path = ex.requestURI.path
    val body = runCatching { gson.fromJson(ex.requestBody.reader().readText(), Map::class.java) }.getOrNull() ?: emptyMap<Any, Any>()
    if (ex.requestMethod == "POST") received += path to body
    val (status, text) = reply ?: when {
      ex.requestMethod != "POST" || path !in setOf("/api/v1/install/params", "/api/v1/install/report") -> 404 to "{}"
      body["appKey"] != appKey -> 200 to gson.toJson(mapOf("code" to 1001, "message" to "unknown appKey"))
      path.endsWith("params") -> 200 to result(links[body["fingerprintId"]] ?: mapOf("matched" to false))
      else -> 200 to result(emptyMap<String, Any>())
    }
    val bytes = text.toByteArray()
    ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    ex.sendResponseHeaders(status, bytes.size.toLong())
    ex.responseBody.write(bytes)
  }

  private fun result(data: Map<String, Any?>) = gson.toJson(mapOf("code" to 0, "data" to data))

  override fun close() = http.stop(0)
}
