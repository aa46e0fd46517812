/*
 * Drives the plug-in from the Flutter side under Robolectric. Each test instance attaches a new
 * plug-in to an in-process messenger and texture registry, and records what the plug-in sends on
 * three Flutter-side channels into got. Host methods are invoked through call. Work posted to the
 * main looper runs only when a test calls idle, so asserts placed before and after idle separate
 * what happens at once from what happens later. Shadows replace PixelCopy and ValueMapper.
 */
package app.avplayer

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.PixelCopy
import android.view.Surface
import androidx.media3.exoplayer.hls.HlsMediaSource
import app.avplayer.PlayerState.*
import io.flutter.embedding.engine.InProcessMessenger
import io.flutter.embedding.engine.InProcessTextureRegistry
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import routing.MediaRouter
import routing.RouteInfo
import x0.T_2

/** The device's compositor: a copy of a surface succeeds. */
@Implements(PixelCopy::class)
class FramePixelCopy {
  companion object {
    @JvmStatic @Implementation
    fun request(source: Surface, rect: Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, handler: Handler) {
      // The copy completes on the given handler rather than inline, so the listener runs only once
      // that looper is idled.
      handler.post { listener.onPixelCopyFinished(PixelCopy.SUCCESS) }
    }
  }
}

/** Keeps what ChannelReply hands its mapper. */
@Implements(ValueMapper::class)
class SeenMapper {
  /**
   * Records each value handed to invoke; seen is shared by all tests, so a test that reads it
   * clears it first.
   */
  @Implementation fun invoke(it: Any?): Any? = seen.add(it)
  companion object { val seen = mutableListOf<Any?>() }
}

class PipActivity(val accept: Boolean) : Activity() {
  var ratio: Rational? = null
  var movedBack = false
  /**
   * Answers with accept and keeps the requested aspect ratio for the test to check.
   */
  override fun enterPictureInPictureMode(params: PictureInPictureParams) = accept.also { ratio = params.aspectRatio }
  override fun moveTaskToBack(nonRoot: Boolean) = true.also { movedBack = true }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FramePixelCopy::class, SeenMapper::class])
class AvPlayerPluginTest {
  private val ok = listOf(null)
  private val pigeon = "dev.flutter.pigeon.avplayer_platform_interface"
  private val app = RuntimeEnvironment.getApplication()
  private val messenger = InProcessMessenger()
  private val textures = InProcessTextureRegistry()
  private val binding = FlutterPlugin.FlutterPluginBinding(app, messenger, textures)
  /**
   * JUnit builds a new instance per test, so each test starts with a newly attached plug-in and
   * empty channels.
   */
  private val plugin = AvPlayerPlugin().apply { onAttachedToEngine(binding) }
  /** What the plug-in sent, by method. */
  private val got = mutableMapOf<String, MutableList<List<*>>>()

  init {
    for (m in listOf("onStateChanged", "onError", "onCacheUpdated"))
      BasicMessageChannel<Any?>(messenger, "$pigeon.AvPlayerFlutterApi.$m", FlutterApi.codec).setMessageHandler { msg, reply ->
        got.getOrPut(m) { mutableListOf() } += msg as List<*>
        reply.reply(ok)
      }
  }

  /**
   * Throws if no state was ever sent; otherwise keeps only the states for texture id.
   */
  private fun states(id: Long) = got["onStateChanged"]!!.map { it[0] as PlayerStateMessage }.filter { it.textureId == id }
  /** The states as they change (position updates repeat them). */
  private fun changes(id: Long) = states(id).map { it.state }.fold(listOf<PlayerState>()) { l, s -> if (l.lastOrNull() == s) l else l + s }
  /**
   * Returns the reply only if it arrived before send returned; otherwise it returns null.
   */
  private fun call(method: String, vararg args: Any?): List<*>? {
    var out: Any? = null
    BasicMessageChannel<Any?>(messenger, "$pigeon.AvPlayerHostApi.$method", FlutterApi.codec).send(args.toList()) { out = it }
    return out as List<*>?
  }
  /**
   * Makes the call on a new thread, joins it and returns the reply's first element, which is the
   * error code in the tests that use this.
   */
  private fun offMain(method: String, arg: Any) = arrayOfNulls<Any>(1).also { thread { it[0] = call(method, arg)!![0] }.join() }[0]
  private fun video() = "file://" + File(app.cacheDir, "v.mp4").apply { writeBytes(ByteArray(8)) }.path
  /**
   * The first element of create's reply is the new player's texture id.
   */
  private fun create(uri: String = video(), kind: DataSourceKind? = null, headers: Map<String?, Any?>? = null, auto: Boolean = false) =
    call("create", CreateMessage(uri, kind, headers, auto, false))!![0] as Long
  private fun source(id: Long, uri: String) = SetDataSourceMessage(id, uri, null, null, false, false)
  private fun player(id: Long) = plugin.players[id]!!.player!!
  /**
   * Advances the main looper's clock by ms and runs whatever falls due; idle() runs only what is
   * already due.
   */
  private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, MILLISECONDS)
  private fun hostChannels() = messenger.handlers.keys.count { "HostApi." in it }

  @Test fun attachAndDetach() {
    // AvPlayerHostApi.setUp registers one channel for each of its 15 methods.
    assertEquals(15, hostChannels())
    val id = create()
    val p = player(id)
    val activity = Activity()
    plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    assertSame(activity, plugin.activity)
    plugin.onDetachedFromActivity()
    assertNull(plugin.activity)
    plugin.onDetachedFromEngine(binding)
    // After detaching, no host channel is left, and the player, its texture and the players map
    // are all released.
    assertEquals(0, hostChannels())
    assertTrue(p.released && id in textures.released && plugin.players.isEmpty())
  }

  @Test fun createReportsStatesAndScreenshots() {
    val id = create()
    idle()
    assertEquals(listOf(INITIALIZING, BUFFERING, READY), changes(id))
    assertTrue(player(id).sources.single().let { it is T_2 && it.factory is B0.l_2 })
    player(id).raiseVideoSize(640, 360)
    idle(500)
    val cached = got["onCacheUpdated"]!!
    // A cache message is [textureId, info], with info as [cacheKey, path, width, height]; drop(1)
    // leaves path, width and height.
    val (path, w, h) = (cached[0][1] as List<*>).drop(1)
    // The test expects three cache messages, the first for this player at 640 × 360, with its
    // screenshot file on disk.
    assertEquals(listOf(3, id, 640L, 360L, true), listOf(cached.size, cached[0][0], w, h, File(path as String).exists()))
    // Off the player's thread the player throws.
    assertEquals("create_error", offMain("create", CreateMessage(video(), null, null, false, false)))
  }

  @Test fun dataSourcesByScheme() {
    fun src(uri: String, kind: DataSourceKind? = null, headers: Map<String?, Any?>? = null) = player(create(uri, kind, headers)).sources.single()
    val asset = src("asset://videos/a.mp4")
    assertEquals(listOf("asset:///flutter_assets/videos/a.mp4", true), listOf(asset.item.uri.toString(), asset.factory is A0.e_2))
    val http = src("https://h/v.mp4", null, mapOf("k" to "v", null to "x", "n" to null)) as T_2
    // Headers with a null key or a null value are dropped, so only k to v reaches the factory.
    assertEquals(mapOf("k" to "v"), (http.factory as f0.n_2).headers)
    // HLS is chosen either by the kind field or by an m3u8 ending, which here is in upper case.
    assertTrue(src("https://h/live", DataSourceKind.HLS) is HlsMediaSource && src("https://h/LIVE.M3U8") is HlsMediaSource)
  }

  @Test fun setDataSourceOnExistingPlayer() {
    val id = create()
    idle()
    assertEquals(ok, call("setDataSource", source(id, "https://h/a.m3u8")))
    assertTrue(player(id).sources.single() is HlsMediaSource)
    // A player id that does not exist is still answered with success.
    assertEquals(ok, call("setDataSource", source(99, "https://h/b.mp4")))
    assertEquals("set_data_source_error", offMain("setDataSource", source(id, video())))
  }

  @Test fun controls() {
    val id = create()
    idle()
    val p = player(id)
    // Preset so the speed call can be seen changing only the first part: (1f, 1.5f) becomes (2f,
    // 1.5f).
    p.j0.o = a0.H_2(1f, 1.5f)
    for ((m, arg) in listOf("play" to null, "setVolume" to 0.25, "seekTo" to 700L, "setPlaybackSpeed" to 2.0, "setLooping" to true))
      assertEquals(ok, call(m, id, arg))
    assertEquals(PLAYING, changes(id).last())
    // setVolume's 0.25 arrives as the Float 0.25f, and setLooping true shows as repeat mode 1.
    assertEquals(listOf(true, 0.25f, 700L, a0.H_2(2f, 1.5f), 1), listOf(p.E(), p.b0, p.z(), p.j0.o, p.repeatMode))
    call("setLooping", id, false)
    call("pause", id)
    assertEquals(listOf(PAUSED, 0, false), listOf(changes(id).last(), p.repeatMode, p.E()))
  }

  @Test fun playingOnlyWhenReadyAndNotSuppressed() {
    val id = create()
    call("play", id)
    // Before the looper runs, play alone reports no PLAYING.
    assertEquals(listOf(INITIALIZING, BUFFERING), changes(id))
    idle()
    // READY with play on reports PLAYING, once, though playing changed too.
    assertEquals(listOf(INITIALIZING, BUFFERING, PLAYING), changes(id))
    assertEquals(1, states(id).count { it.state == PLAYING })
    val suppressed = create(auto = true)
    // With auto-start on and j0.n set to 1, the last reported state stays READY.
    player(suppressed).j0.n = 1
    idle()
    assertEquals(READY, changes(suppressed).last())
  }

  @Test fun playerEvents() {
    val id = create()
    idle()
    val sent = states(id).size
    idle(1000)
    // Position updates come every 500 ms, so 1000 ms of looper time adds exactly two states.
    assertEquals(sent + 2, states(id).size)
    player(id).raiseVideoSize(320, 240)
    // A size change is sent at once, without idling.
    assertEquals(listOf(320L, 240L), states(id).last().let { listOf(it.width, it.height) })
    player(id).raiseEnded()
    assertEquals(ENDED, changes(id).last())
    val missing = create("file:///nowhere.mp4")
    idle()
    assertEquals(ERROR, changes(missing).last())
    // A missing file ends in ERROR and sends one onError message of texture id, code and message.
    assertEquals(listOf(missing, "2005", "File not found: /nowhere.mp4"), got["onError"]!!.single())
  }

  @Test fun disposeRemovesFirstThenReleases() {
    val id = create()
    val p = player(id)
    val surface = p.output!!
    // The size is raised before dispose, so a screenshot may still be pending when dispose runs.
    p.raiseVideoSize(640, 360)
    assertEquals(ok, call("dispose", id))
    // Disposing releases the player, invalidates its output surface, releases the texture and
    // drops the id from players.
    assertTrue(p.released && !surface.isValid && id in textures.released && id !in plugin.players)
    call("play", id)
    assertFalse(p.E())
    val sent = states(id).size
    idle(1000)
    // No position updates or pending screenshots any more.
    assertEquals(sent, states(id).size)
    assertNull(got["onCacheUpdated"])
  }

  @Test fun openInSystemPlayer() {
    assertEquals(ok, call("openInSystemPlayer", "https://h/v.mp4", "Title"))
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(listOf(Intent.ACTION_VIEW, "video/*", "Title"), listOf(intent.action, intent.type, intent.getStringExtra(Intent.EXTRA_TITLE)))
    // Robolectric now refuses to start activities that nothing resolves; under that check, a call
    // with no title answers system_player_error.
    shadowOf(app).checkActivities(true)
    assertEquals("system_player_error", call("openInSystemPlayer", "https://h/v.mp4", null)!![0])
  }

  @Test fun pictureInPicture() {
    assertEquals(listOf(false), call("isPipAvailable", 0L))
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
    assertEquals(listOf(true), call("isPipAvailable", 0L))
    val id = create()
    assertEquals("no_activity", call("startPip", id)!![0])
    val activity = PipActivity(true)
    plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    call("startPip", id)
    // With no video size known yet, the requested ratio is 16:9; after a 640 × 480 size it becomes
    // 4:3.
    assertEquals(Rational(16, 9), activity.ratio)
    player(id).raiseVideoSize(640, 480)
    assertEquals(ok, call("startPip", id))
    assertEquals(Rational(4, 3), activity.ratio)
    assertEquals(ok, call("exitPip", id))
    assertTrue(activity.movedBack)
    plugin.onAttachedToActivity(ActivityPluginBinding(PipActivity(false)))
    // An activity that refuses picture-in-picture gives pip_failed.
    assertEquals("pip_failed", call("startPip", id)!![0])
  }

  @Test fun cast() {
    // The router is process-wide, so the added route is cleared in finally to keep it out of other
    // tests.
    val router = MediaRouter.globalRouter()
    val tv = RouteInfo("TV")
    router.routes += tv
    try {
      assertEquals(listOf(true), call("canCast", 0L))
      assertEquals(ok, call("startCast", 0L))
      // startCast selects the first route that is not the default one, and detaching from the
      // engine unselects it.
      assertSame(tv, router.selectedRoute)
      plugin.onDetachedFromEngine(binding)
      assertSame(router.defaultRoute, router.selectedRoute)
      // Never attached: no context, so no manager.
      AvPlayerHostApi.setUp(messenger, AvPlayerPlugin())
      assertEquals(listOf(false), call("canCast", 0L))
    } finally {
      router.routes.clear()
    }
  }

  @Test fun codecVariantsRoundTrip() {
    // Variant 0 carries the player messages and variant 1 the flag messages; each round trip must
    // give back an equal value.
    val (players, flags) = listOf(AvPlayerMessageCodec(0), AvPlayerMessageCodec(1))
    for (v in listOf(PAUSED, DataSourceKind.FLV, CreateMessage("u", DataSourceKind.HLS, mapOf("k" to "v"), true, false),
        SetDataSourceMessage(3, "u", null, null, false, true), PlayerStateMessage(1, ERROR, 2, 3, 4, 5, 6, "c", null)))
      assertEquals(v, players.decodeMessage(players.encodeMessage(v)))
    for (v in listOf(FlagMessage(true), FlagStateMessage(null))) assertEquals(v, flags.decodeMessage(flags.encodeMessage(v)))
    // A tag reads as the other variant's type: a state is no flag message.
    assertNull(flags.decodeMessage(players.encodeMessage(READY)))
  }

  @Test fun channelReplyMapping() {
    SeenMapper.seen.clear()
    for (r in listOf(ok, listOf("code", "message", "details"), null)) ChannelReply(ValueMapper(0), "ch", 0).reply(r)
    // Only the two failing replies reach the mapper, each as a failed Result; the null reply
    // becomes channel-error naming channel ch.
    val errors = SeenMapper.seen.map { ((it as Result<*>).exceptionOrNull() as FlutterError).run { listOf(code, message, details) } }
    assertEquals(listOf(listOf("code", "message", "details"), listOf("channel-error", "Unable to establish connection on channel: 'ch'.", "")), errors)
  }
}
