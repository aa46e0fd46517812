/*
 * Wraps one media player bound to a Flutter texture: the texture entry's id becomes playerId, and
 * its SurfaceTexture backs the Surface the player renders to. The constructor builds the player,
 * attaches the surface and a PlayerListener, and posts a PositionUpdater to the main-looper
 * handler. setDataSource picks a data source by URI scheme and a media source by format, while
 * PlayerListener drives setState and the video size. sendState pushes a PlayerStateMessage to
 * Flutter on the onStateChanged channel, and dispose releases the player, surface and texture.
 */
package app.avplayer

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.Surface
import androidx.media3.exoplayer.hls.HlsMediaSource
import com.google.common.collect.ImmutableList
import h0.H_2
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.view.TextureRegistry
import java.io.File
import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet
import a0.y_2
import x0.T_2
import x0.a_2

internal class PlayerInstance(
  private val context: Context,
  private val textureEntry: TextureRegistry.SurfaceTextureEntry,
  val flutterApi: FlutterApi
) {
  /**
   * Also sent in onError messages and used in screenshot file names.
   */
  val playerId: Long = textureEntry.id()
  private val surface = Surface(textureEntry.surfaceTexture())
  internal val handler = Handler(Looper.getMainLooper())
  /**
   * Starts at IDLE and changes only through setState, which also reports the change.
   */
  private var state = PlayerState.IDLE
  var player: H_2? = null
  /**
   * Set by PlayerListener.onVideoSizeChanged; these stay 0 until a size is reported, and while
   * they are 0 saveScreenshot returns a null path.
   */
  var width = 0
  var height = 0

  // Position update runnable
  private val positionUpdater = PositionUpdater(this)

  // Player listener
  private val listener = PlayerListener(this)

  init {
    Log.d("AvPlayerInstance", "Creating ExoPlayer instance...")

    val renderersFactory = h0.n_2(context).apply {
      c = 2
      d = true
    }
    val audioAttributes = a0.d_2(3)

    player = h0.q_2(context, h0.p_2(renderersFactory, 1), h0.c_2(context, 5)).apply {
      d0.k_2.g(!t)
      k = audioAttributes
      l = true
    }.a().apply {
      U(surface)
      l.a(listener)
      V(1.0f)

      // Diagnostic: Check player and volume state
      b0()
      val volume = b0
      b0()
      b0()
      Log.d("AvPlayerInstance", "Player created - initial volume: $volume, deviceVolume: 0, isDeviceMuted: false")
    }

    // Posted once here; dispose removes it from the same handler.
    handler.post(positionUpdater)
  }

  fun sendState() {
    val player = player ?: return
    // When D() returns exactly -9223372036854775807, duration is sent as 0. Any other negative
    // duration, position or buffered value is also clamped to 0.
    val duration = if (player.D() == -9223372036854775807L) 0L else player.D().coerceAtLeast(0L)
    val position = player.z().coerceAtLeast(0L)
    val buffered = player.u().coerceAtLeast(0L)

    val stateMessage = PlayerStateMessage(
      textureId = playerId,
      state = state,
      position = position,
      duration = duration,
      bufferedPosition = buffered,
      width = width.toLong(),
      height = height.toLong(),
      errorCode = null,
      errorMessage = null
    )

    val callback = ValueMapper(0)
    val suffix = flutterApi.messageChannelSuffix
    // The suffix is appended with a dot only when it is non-empty, e.g. suffix main gives
    // ...onStateChanged.main, and an empty suffix gives the bare name.
    val channelName = "dev.flutter.pigeon.avplayer_platform_interface.AvPlayerFlutterApi.onStateChanged" +
      (if (suffix.isNotEmpty()) ".$suffix" else "")
    // A new channel is built for each send, and the message is a one-element list. The reply goes
    // to ChannelReply with handlerType 0 and a ValueMapper(0) callback, which returns Unit.
    BasicMessageChannel<Any?>(flutterApi.binaryMessenger, channelName, FlutterApi.codec)
      .send(listOf(stateMessage), ChannelReply(callback, channelName, 0))
  }

  fun dispose() {
    handler.removeCallbacks(positionUpdater)
    player?.let {
      // Remove the listener before releasing the player
      it.b0()
      val listeners = it.l
      listeners.f()
      // Iterating a CopyOnWriteArraySet walks a snapshot, so removing matching holders inside the
      // loop does not disturb the iteration.
      val holders = listeners.d as CopyOnWriteArraySet<d0.i_2>
      for (holder in holders) {
        // Only holders wrapping this instance's listener are changed. When such a holder's c flag
        // is set, listeners.c.a receives the listener and holder.b.c() before the holder is
        // removed.
        if (holder.a == listener) {
          holder.d = true
          if (holder.c) {
            holder.c = false
            val flags = holder.b.c()
            listeners.c.a(holder.a, flags)
          }
          holders.remove(holder)
        }
      }
      it.M()
    }
    // After this, sendState returns early and setDataSource skips its player block.
    player = null
    // The Surface is released before the texture entry whose SurfaceTexture it wraps.
    surface.release()
    textureEntry.release()
  }

  fun setState(newState: PlayerState) {
    // Repeated states are dropped, e.g. PLAYING followed by PLAYING sends one message; a change is
    // sent only while player is set.
    if (state != newState) {
      state = newState
      sendState()
    }
  }

  fun setDataSource(uri: String, formatHint: DataSourceKind?, headers: Map<String, Any>?, autoPlay: Boolean) {
    Log.d("AvPlayerInstance", "setDataSource - uri: $uri, formatHint: $formatHint, autoPlay: $autoPlay")
    // Reported before the source is built, so Flutter sees INITIALIZING before the player receives
    // the new source.
    setState(PlayerState.INITIALIZING)

    val parsedUri: Uri
    val dataSourceFactory: f0.g_2 = when {
      uri.startsWith("asset://") -> {
        // Handle asset URLs
        val assetPath = uri.removePrefix("asset://")
        parsedUri = Uri.parse("asset:///flutter_assets/$assetPath")
        A0.e_2(this, 4)
      }

      uri.startsWith("file://") -> {
        // Handle file URLs
        parsedUri = Uri.parse(uri)
        B0.l_2(10)
      }

      else -> {
        // Handle HTTP/HTTPS URLs or other schemes
        parsedUri = Uri.parse(uri)
        f0.n_2().apply {
          headers?.let { a(it) }
          c = 8000
          d = 8000
          e = true
        }
      }
    }

    // Either the hint or a case-insensitive extension selects HLS, e.g. a null hint with
    // live/INDEX.M3U8 still picks the HLS factory.
    val isHls = formatHint == DataSourceKind.HLS || uri.endsWith(".m3u8", ignoreCase = true)
    val isFlv = formatHint == DataSourceKind.FLV || uri.endsWith(".flv", ignoreCase = true)

    Log.d("AvPlayerInstance", "setDataSource - isHls: $isHls, isFlv: $isFlv")

    val mediaSource: a_2 = when {
      isHls -> {
        val hlsFactory = HlsMediaSource.Factory(dataSourceFactory)
        hlsFactory.j = true
        hlsFactory.c(y_2.a(parsedUri))
      }
      else -> {
        // Progressive source for everything that is not HLS
        val extractorsFactory = F0.n_2()
        val extractorFactory = A0.e_2(extractorsFactory, 29)
        val loadPolicy = A0.b_2(1)
        T_2(
          y_2.a(parsedUri),
          dataSourceFactory,
          extractorFactory,
          m0.i_2.a,
          loadPolicy,
          1048576,
          false
        )
      }
    }

    // If player is null, as after dispose, no source is applied even though state is already
    // INITIALIZING.
    player?.let {
      // Stop the current playback before switching the source
      it.b0()
      it.y.d(1, it.E())
      it.W(null)
      c0.c_2(ImmutableList.of<Any>())
      it.b0()
      // The new source is passed as a one-element list, then L() is called and Q receives
      // autoPlay.
      val mediaSources = Collections.singletonList(mediaSource)
      it.b0()
      it.P(mediaSources)
      it.L()
      it.Q(autoPlay)
    }
  }

  /**
   * Copies the surface into a bitmap of the video size and saves it as a PNG in the cache dir. The path
   * is null when the size is not known yet or the copy fails.
   */
  fun saveScreenshot(key: String, callback: (path: String?, width: Int, height: Int) -> Unit) {
    // Width and height are read once, so the callback reports the size the bitmap was created with
    // even if the video size changes meanwhile.
    val w = width
    val h = height
    if (w <= 0 || h <= 0) return callback(null, w, h)
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    try {
      // The copy result is delivered on handler, which uses the main looper, so callback runs
      // there.
      PixelCopy.request(surface, bitmap, { result ->
        val path = if (result != PixelCopy.SUCCESS) null else File(context.cacheDir, "${key}_$playerId.png").apply {
          outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
        callback(path, w, h)
      }, handler)
    } catch (e: Exception) {
      Log.w("AvPlayerInstance", "Screenshot failed", e)
      callback(null, w, h)
    }
  }
}
