// Stands in for a compat library's resource drawable lookup: hands on to Resources.getDrawable.
package drawables

import android.content.res.Resources
import android.graphics.drawable.Drawable

object ResourceDrawables {
  fun getDrawable(resources: Resources, resId: Int, theme: Resources.Theme?): Drawable? = resources.getDrawable(resId, theme)
}
