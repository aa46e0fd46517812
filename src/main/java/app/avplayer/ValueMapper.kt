/*
 * Maps one argument to a result chosen by handlerType. The Flutter reply callbacks here use type
 * 0, which returns Unit.
 */
package app.avplayer

import android.util.Log

// Callbacks and query fragment builders, selected by handlerType
internal class ValueMapper(private val handlerType: Int) : (Any?) -> Any? {
  override fun invoke(it: Any?): Any? {
    return when(handlerType) {
      0 -> Unit
      1 -> {
        it as String
        Log.d("AvplayerAndroidPlugin", "Connected to: $it")
        Unit
      }
      2 -> {
        it as String
        "?"
      }
      3 -> (it as a3.f_2).let { it.a + " " + if (it.b) "asc" else "desc" }
      // E.g. column name with isAsc true gives name ASC, and type 8 with 5 gives media_type = 5.
      // Unknown types return whether the input is null.
      4 -> (it as Map<*, *>).let { map -> (map["column"] as String) + " " + if (map["isAsc"] as Boolean) "ASC" else "DESC" }
      5 -> {
        it as String
        "?"
      }
      6 -> {
        it as String
        "?"
      }
      7 -> {
        it as String
        b3.f_2.a
        "?"
      }
      8 -> "media_type = " + (it as Int?)
      else -> { it == null }
    }
  }
}
