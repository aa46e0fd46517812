package app.avplayer

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

/** The calls Flutter makes into the plug-in, one channel each, handled by AvPlayerMessageHandler. */
interface AvPlayerHostApi {
  companion object {
    /** In AvPlayerMessageHandler's type order. */
    private val methods = listOf(
      "seekTo", "setDataSource", "setPlaybackSpeed", "setVolume", "setLooping", "openInSystemPlayer", "create",
      "isPipAvailable", "startPip", "exitPip", "canCast", "startCast", "dispose", "play", "pause"
    )

    /** Registers a handler on every channel for [api], or clears them all when it is null. */
    fun setUp(binaryMessenger: BinaryMessenger, api: AvPlayerPlugin?) {
      // The index is the handler's type, so this list's order must match AvPlayerMessageHandler; a
      // null api sets a null handler, which unregisters each of the 15 channels.
      methods.forEachIndexed { type, method ->
        BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.avplayer_platform_interface.AvPlayerHostApi.$method", FlutterApi.codec)
          .setMessageHandler(api?.let { AvPlayerMessageHandler(it, type) })
      }
    }
  }
}
