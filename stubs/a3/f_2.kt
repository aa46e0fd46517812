// Stand-in for an SDK query sort order (shrunk name a3.f_2): column a, ascending b.
package a3

class f_2(@JvmField val a: String, @JvmField val b: Boolean)
