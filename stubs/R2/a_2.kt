// Stand-in for a Facebook SDK feature-flag record (shrunk name R2.a_2): named, with no flag values set.
package R2

class a_2(name: String) {
  @JvmField val a: Any? = name
  @JvmField val b: Any? = null
  @JvmField val c: Any? = null
}
