// Stand-in for Guava's ImmutableList as media3 ships it (shrunk name k3.l0_2); e is the empty list.
package k3

object l0_2 {
  val e: List<Any?> = emptyList()
}
