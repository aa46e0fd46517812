package app.avplayer

import android.os.Looper
import io.flutter.embedding.engine.InProcessMessenger
import io.flutter.embedding.engine.InProcessTextureRegistry
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter engine's part: attaches the plug-in to the stand-in engine, sends it host calls
 * over the channels and prints each reply and each onStateChanged/onError message it receives.
 * Run: mvn -B test -Dtest=AvPlayerExample
 */
@RunWith(RobolectricTestRunner::class)
class AvPlayerExample {
  private val pigeon = "dev.flutter.pigeon.avplayer_platform_interface"

  @Test fun playTheHost() {
    val app = RuntimeEnvironment.getApplication()
    val messenger = InProcessMessenger()
    val binding = FlutterPlugin.FlutterPluginBinding(app, messenger, InProcessTextureRegistry())
    val plugin = AvPlayerPlugin()
    plugin.onAttachedToEngine(binding)

    for (name in listOf("onStateChanged", "onError")) {
      // Registered before create so the first onStateChanged messages already have a receiver;
      // listOf(null) is the empty success reply these channels expect.
      BasicMessageChannel<Any?>(messenger, "$pigeon.AvPlayerFlutterApi.$name", FlutterApi.codec).setMessageHandler { message, reply ->
        println("$name <- $message")
        reply.reply(listOf(null))
      }
    }
    fun call(method: String, vararg args: Any?): Any? {
      var answer: Any? = null
      // The handler runs before send returns here, so answer is set by the return below; a reply
      // that came later would leave null.
      BasicMessageChannel<Any?>(messenger, "$pigeon.AvPlayerHostApi.$method", FlutterApi.codec).send(args.toList()) {
        answer = it
        println("$method -> $it")
      }
      return answer
    }
    // Lets the main looper run what is due within the next ms milliseconds, as the engine's thread would.
    fun wait(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    val video = File(app.cacheDir, "example.mp4").apply { writeBytes(ByteArray(1024)) }
    // create replies with a one-item list, and item 0 is the texture id used by every later call.
    val id = (call("create", CreateMessage("file://${video.path}", null, mapOf("ignored" to null), false, false)) as List<*>)[0]
    // Runs the work posted so far, so the player has started preparing before play is sent.
    wait(0)
    call("play", id)
    call("setVolume", id, 0.5)
    call("seekTo", id, 1500L)
    // 600 ms covers one PositionUpdater tick, due every 500 ms.
    wait(600)
    call("pause", id)
    call("dispose", id)
    // Time after dispose in which no further state messages should print.
    wait(1000)
    plugin.onDetachedFromEngine(binding)
  }
}
