// Stands in for a theme-overriding context wrapper: an android.view.ContextThemeWrapper whose theme can be replaced.
package themes

import android.content.Context
import android.content.res.Resources
import android.view.ContextThemeWrapper

class ThemedContextWrapper(base: Context) : ContextThemeWrapper(base, 0) {
  var overrideTheme: Resources.Theme? = null

  override fun getTheme(): Resources.Theme = overrideTheme ?: super.getTheme()
}
