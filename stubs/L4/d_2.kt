// Stand-in for Guava's IntMath (shrunk name L4.d_2): checked addition.
package L4

object d_2 {
  /** checkedAdd: throws ArithmeticException on overflow. */
  @JvmStatic
  fun f(a: Int, b: Int): Int = Math.addExact(a, b)
}
