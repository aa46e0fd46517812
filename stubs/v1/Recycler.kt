// Stand-ins for RecyclerView's State (B_2), LayoutManager (t_2) and LayoutParams (u_2), shrunk names.
package v1

import android.view.ViewGroup

class B_2(private val itemCount: Int) {
  /** Item count. */
  fun a(): Int = itemCount
}

class t_2(private val childCount: Int) {
  /** Child count. */
  fun p(): Int = childCount
}

class u_2(private val layoutPosition: Int) :
  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
  /** The child's layout position. */
  fun a(): Int = layoutPosition
}
