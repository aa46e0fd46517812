// Stand-in for media3's ExoPlayer (shrunk name h0.H_2) and its builder parts. A plain player: it decodes
// nothing. prepare (L) reports BUFFERING at once and, posted on the main looper, READY, or an error for
// a file:// source whose file is missing. A device's reports (video size, end) are raised by the caller.
package h0

import a0.G_2
import a0.K_2
import a0.b0_2
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import d0.ListenerSet
import java.io.File
import x0.a_2

class n_2(context: Context) {
  var c = 0
  var d = false
}

class p_2(factory: n_2, kind: Int)

class c_2(context: Context, kind: Int)

class q_2(context: Context, renderers: p_2, loadControl: c_2) {
  var t = false
  var k: a0.d_2? = null
  var l = false

  fun a(): H_2 = H_2().also { t = true }
}

class H_2 {
  class Info {
    /** Playback parameters. */
    var o = a0.H_2(1f, 1f)
    /** Why playback is suppressed (0: it isn't). */
    var n = 0
  }

  class AudioFocus {
    fun d(state: Int, playWhenReady: Boolean) = 1
  }

  private val handler = Handler(Looper.getMainLooper())
  private var prepared = 0
  private var playWhenReady = false
  private var state = 1
  private var position = 0L
  val l = ListenerSet()
  val j0 = Info()
  val y = AudioFocus()
  /** Volume. */
  var b0 = 1f
    private set
  var repeatMode = 0
    private set
  var output: Surface? = null
    private set
  var sources: List<a_2> = emptyList()
    private set
  var released = false
    private set

  /** Thread check: the player is used on the main looper only. */
  fun b0() = check(Looper.myLooper() == Looper.getMainLooper()) { "Player is accessed on the wrong thread" }

  private fun isPlaying() = state == 3 && playWhenReady && j0.n == 0

  private fun tell(event: K_2.() -> Unit) = l.d.filter { !it.d }.forEach { (it.a as K_2).event() }

  private fun change(newState: Int) {
    val wasPlaying = isPlaying()
    state = newState
    tell { onPlaybackStateChanged(newState) }
    if (wasPlaying != isPlaying()) tell { onIsPlayingChanged(!wasPlaying) }
  }

  fun V(volume: Float) {
    if (b0 != volume) tell { onVolumeChanged(volume) }
    b0 = volume
  }

  fun Q(playWhenReady: Boolean) {
    val wasPlaying = isPlaying()
    this.playWhenReady = playWhenReady
    if (wasPlaying != isPlaying()) tell { onIsPlayingChanged(!wasPlaying) }
  }

  fun E() = playWhenReady
  fun S(repeatMode: Int) { this.repeatMode = repeatMode }
  fun R(parameters: a0.H_2) { j0.o = parameters }
  /**
   * The item index is ignored here.
   */
  fun s(index: Int, positionMs: Long) { position = positionMs }
  fun y() = 0
  fun D() = -9223372036854775807L
  fun z() = position
  fun u() = position
  fun F() = state
  fun U(surface: Surface?) { output = surface }
  fun P(sources: List<a_2>) { this.sources = sources }

  /** Stop. */
  fun W(error: G_2?) {
    // Bumping the count drops a pending prepare; the state goes idle with no listener call, unlike
    // ExoPlayer.
    prepared++
    state = 1
  }

  fun L() {
    if (state != 1 || sources.isEmpty()) return
    val run = ++prepared
    change(2)
    handler.post {
      if (run != prepared) return@post
      val uri = sources[0].item.uri
      if (uri.scheme == "file" && !File(uri.path!!).exists()) {
        state = 1
        tell { onPlayerError(G_2(2005, "File not found: ${uri.path}")) }
      } else change(3)
    }
  }

  fun M() {
    W(null)
    released = true
  }

  /** A device's report: the video size became known. */
  fun raiseVideoSize(width: Int, height: Int) = tell { onVideoSizeChanged(b0_2(width, height)) }

  /** A device's report: playback reached the end. */
  fun raiseEnded() = change(4)
}
