/*
 * Translates player events for one PlayerInstance into PlayerState changes, video size updates and
 * error messages sent to Flutter. onPlaybackStateChanged maps playback codes to states.
 * onIsPlayingChanged switches only between PLAYING and PAUSED, and only while the player reports
 * 3. Track, volume and ready-time events are only logged.
 */
package app.avplayer

import android.util.Log
import a0.G_2
import a0.K_2
import a0.Y_2
import a0.b0_2
import io.flutter.plugin.common.BasicMessageChannel

internal class PlayerListener(
  private val playerInstance: PlayerInstance
) : K_2 {

  override fun onIsPlayingChanged(isPlaying: Boolean) {
    // 3 is the code onPlaybackStateChanged maps to READY, so play and pause changes in any other
    // state are ignored.
    if (playerInstance.player?.F() == 3) {
      playerInstance.setState(if (isPlaying) PlayerState.PLAYING else PlayerState.PAUSED)
    }
  }

  override fun onPlaybackStateChanged(playbackState: Int) {
    // Codes map as 1 to IDLE, 2 to BUFFERING, 4 to ENDED, and any unknown value to IDLE. Code 3
    // gives PLAYING only when F() is 3, E() is true and j0.n is 0, otherwise READY.
    val state = when (playbackState) {
      1 -> PlayerState.IDLE
      2 -> PlayerState.BUFFERING
      3 -> {
        // Check volume when player is ready
        val player = playerInstance.player
        player?.let {
          it.b0()
          val volume = it.b0
          it.b0()
          it.b0()
          Log.d("AvPlayerInstance", "Player ready - volume: $volume, deviceVolume: 0, isDeviceMuted: false")
        }
        val readyPlayer = playerInstance.player
        if (readyPlayer != null && readyPlayer.F() == 3 && readyPlayer.E()) {
          readyPlayer.b0()
          // Playing only when playback is not suppressed
          if (readyPlayer.j0.n == 0) PlayerState.PLAYING else PlayerState.READY
        } else {
          PlayerState.READY
        }
      }
      4 -> PlayerState.ENDED
      else -> PlayerState.IDLE
    }
    playerInstance.setState(state)
  }

  override fun onPlayerError(error: G_2) {
    val message = error.message
    val code = error.a
    Log.e("AvPlayerInstance", "Player error: " + code + " - " + message, error)
    // The state goes out first through setState. A separate onError message then carries playerId,
    // the code as text, and the message or Unknown error.
    playerInstance.setState(PlayerState.ERROR)

    // Send error to Flutter
    val codeArg = code.toString()
    val messageArg = error.message ?: "Unknown error"
    val callback = ValueMapper(0)
    val flutterApi = playerInstance.flutterApi
    val suffix = flutterApi.messageChannelSuffix
    val channelName = "dev.flutter.pigeon.avplayer_platform_interface.AvPlayerFlutterApi.onError" +
      (if (suffix.isNotEmpty()) ".$suffix" else "")
    BasicMessageChannel<Any?>(flutterApi.binaryMessenger, channelName, FlutterApi.codec)
      .send(listOf(playerInstance.playerId, codeArg, messageArg), ChannelReply(callback, channelName, 2))
  }

  override fun onTracksChanged(tracks: Y_2) {
    var hasAudioTrack = false
    // Only logs, and warns when no format in any group has an n that starts with audio/.
    for (group in tracks.a) {
      for (i in 0 until group.a) {
        val format = group.b.d[i]
        if (format.n?.startsWith("audio/") == true) {
          hasAudioTrack = true
          Log.d("AvPlayerInstance", "Found audio track: Audio: ${format.n}, channels: ${format.C}, sampleRate: ${format.D}, isSelected: ${group.e[i]}")
        }
      }
    }
    if (!hasAudioTrack) {
      Log.w("AvPlayerInstance", "No audio track found in the media!")
    }
  }

  override fun onVideoSizeChanged(size: b0_2) {
    // sendState is called directly, so a size change is reported even when the state is unchanged;
    // saveScreenshot reads these values.
    playerInstance.width = size.a
    playerInstance.height = size.b
    playerInstance.sendState()
  }

  override fun onVolumeChanged(volume: Float) {
    Log.d("AvPlayerInstance", "Volume changed to: $volume")
  }
}
