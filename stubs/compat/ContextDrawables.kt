// Stands in for a compat library's context drawable lookup: hands on to Context.getDrawable.
package compat

import android.content.Context
import android.graphics.drawable.Drawable

object ContextDrawables {
  fun getDrawable(context: Context, resId: Int): Drawable? = context.getDrawable(resId)
}
