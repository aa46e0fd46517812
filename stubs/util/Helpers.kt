// Stands in for a compat library's drawable helper: hands on to Context.getDrawable.
package util

import android.content.Context
import android.graphics.drawable.Drawable

object Helpers {
  fun getDrawable(context: Context, resId: Int): Drawable = context.getDrawable(resId)!!
}
