// Stand-in for media3's Assertions class (shrunk name d0.k_2): checkState and checkArgument.
package d0

object k_2 {
  /** checkState */
  @JvmStatic
  fun g(expression: Boolean) {
    if (!expression) throw IllegalStateException()
  }

  /** checkArgument */
  @JvmStatic
  fun b(expression: Boolean) {
    if (!expression) throw IllegalArgumentException()
  }
}
