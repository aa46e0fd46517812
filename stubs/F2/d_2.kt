// Stand-in for a Facebook SDK feature-flag check (shrunk name F2.d_2): A records nothing.
package F2

object d_2 {
  fun A(a: Any?, text: String) {}
}
