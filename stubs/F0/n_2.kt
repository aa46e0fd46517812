// Stand-in for media3's default extractors factory (shrunk name F0.n_2).
package F0

class n_2
