// Stand-in for media3 factories under shrunk names: A0.e_2 a factory made from another object (the
// asset data source, or the extractor factory), A0.b_2 the load error policy.
package A0

class e_2(@JvmField val a: Any?, @JvmField val b: Int) : f0.g_2

class b_2(kind: Int)
