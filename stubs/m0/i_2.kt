// Stand-in for media3's DRM session manager (shrunk name m0.i_2); a is the one that supports no DRM.
package m0

class i_2 {
  companion object {
    val a = i_2()
  }
}
