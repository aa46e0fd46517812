// Stand-in for RecyclerView's OrientationHelper (shrunk name L0.e_2), horizontal, with no decorations.
package L0

import android.view.View

class e_2(private val totalSpace: Int) {
  /** Total space to lay out in. */
  fun h(): Int = totalSpace

  /** Decorated end of [view]. */
  fun d(view: View): Int = view.right

  /** Decorated start of [view]. */
  fun e(view: View): Int = view.left
}
