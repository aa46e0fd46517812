// Stand-ins for the Facebook SDK's FacebookSdk (s_2: the app context) and LoggingBehavior (F_2).
package s2

import android.content.Context

object s_2 {
  lateinit var context: Context

  fun a(): Context = context
}

enum class F_2 { APP_EVENTS }
