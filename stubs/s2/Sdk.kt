// Stand-ins for the Facebook SDK's FacebookSdk (s_2: the app context, the one graph.SdkContext gives) and LoggingBehavior (F_2).
package s2

import android.content.Context
import graph.SdkContext

object s_2 {
  fun a(): Context = SdkContext.applicationContext()
}

enum class F_2 { APP_EVENTS }
