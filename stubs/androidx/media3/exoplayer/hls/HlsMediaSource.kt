// Stand-in for media3's HLS media source and its factory (j: allow chunkless preparation, c: create).
package androidx.media3.exoplayer.hls

import a0.y_2
import f0.g_2
import x0.a_2

class HlsMediaSource(item: y_2, factory: g_2) : a_2(item, factory) {
  class Factory(private val factory: g_2) {
    var j = false

    fun c(item: y_2) = HlsMediaSource(item, factory)
  }
}
