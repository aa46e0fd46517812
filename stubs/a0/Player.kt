// Stand-in for media3's common player types under their shrunk names: K_2 the listener, G_2 the
// playback error, Y_2 the tracks, b0_2 the video size, H_2 the playback parameters, d_2 the audio
// attributes, y_2 the media item.
package a0

import android.net.Uri

interface K_2 {
  fun onIsPlayingChanged(isPlaying: Boolean) {}
  fun onPlaybackStateChanged(playbackState: Int) {}
  fun onPlayerError(error: G_2) {}
  fun onTracksChanged(tracks: Y_2) {}
  fun onVideoSizeChanged(size: b0_2) {}
  fun onVolumeChanged(volume: Float) {}
}

/** [a] is the error code. */
class G_2(@JvmField val a: Int, message: String?) : Exception(message)

/** [a] the track groups; each has its length, its formats (b.d) and which are selected (e). */
class Y_2(@JvmField val a: List<Group>) {
  class Group(@JvmField val a: Int, @JvmField val b: TrackGroup, @JvmField val e: BooleanArray)
  class TrackGroup(@JvmField val d: Array<Format>)
  /** [n] mime type, [C] channels, [D] sample rate. */
  class Format(@JvmField val n: String?, @JvmField val C: Int, @JvmField val D: Int)
}

/** Width [a], height [b]. */
class b0_2(@JvmField val a: Int, @JvmField val b: Int)

/** Speed [a], pitch [b]. */
data class H_2(@JvmField val a: Float, @JvmField val b: Float)

class d_2(val contentType: Int)

class y_2(val uri: Uri) {
  companion object {
    fun a(uri: Uri) = y_2(uri)
  }
}
