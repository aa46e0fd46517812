// Stand-in for an SDK query helper (shrunk name b3.f_2); a is its default value.
package b3

object f_2 {
  val a: Any? = null
}
