// Stand-in for the SDK's shrunk JSON codec (Tortato.json): d writes a value, b reads text; hands on to Gson
// (nulls are written, numbers read back as Double).
package json

import com.google.gson.GsonBuilder

class JsonCodec {
  private val gson = GsonBuilder().serializeNulls().create()

  fun d(value: Any?): String? = gson.toJson(value)

  fun b(text: String): Any? = gson.fromJson(text, Any::class.java)
}
