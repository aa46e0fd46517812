// Stand-in for media3's TtmlStyle (shrunk name i1.g_2): keeps the styles chained to it.
package i1

class g_2 {
  val chained = ArrayList<g_2>()

  /** Chains [style]; null is ignored. */
  fun a(style: g_2?): g_2 {
    if (style != null) chained.add(style)
    return this
  }
}
