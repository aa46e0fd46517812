/*
 * Sends the plug-in's cache updates to Flutter and turns each reply into a Result. A reply that is
 * not a list becomes a channel error, a longer list becomes Flutter's own error, and anything else
 * is success.
 */
package app.avplayer

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

/** The calls the plug-in makes into Flutter, on channels named with [messageChannelSuffix] when it is set. */
internal class FlutterApi(val binaryMessenger: BinaryMessenger, val messageChannelSuffix: String = "") {
  companion object {
    val codec = AvPlayerMessageCodec(0)
  }

  fun onCacheUpdated(textureId: Long, info: ThumbnailInfo, callback: (Result<Unit>) -> Unit) {
    // With suffix "a" the name ends in ".onCacheUpdated.a"; with the empty default it ends in
    // ".onCacheUpdated".
    val channelName = "dev.flutter.pigeon.avplayer_platform_interface.AvPlayerFlutterApi.onCacheUpdated" +
      (if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else "")
    BasicMessageChannel<Any?>(binaryMessenger, channelName, codec).send(listOf(textureId, info.toList())) {
      callback(when {
        it !is List<*> -> Result.failure(FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", ""))
        it.size > 1 -> Result.failure(FlutterError(it[0] as String, it[1] as String?, it[2]))
        else -> Result.success(Unit)
      })
    }
  }
}
