// Stand-in for a Facebook SDK callback type (shrunk name L2.n_2): told whether a check passed.
package L2

interface n_2 {
  fun c(success: Boolean)
}
