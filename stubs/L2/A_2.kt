// Stand-in for the Facebook SDK's Logger (shrunk name L2.A_2): writes to the Android log.
package L2

import android.util.Log
import s2.F_2

class A_2 {
  companion object c {
    fun K(behavior: F_2, tag: String, format: String, vararg args: Any?) {
      Log.d(tag, "$behavior: " + String.format(format, *args))
    }
  }
}
