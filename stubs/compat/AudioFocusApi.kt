// Stand-in for the compat library's audio focus helpers: hands on to AudioFocusRequest.Builder and AudioManager.
package compat

import android.media.AudioFocusRequest
import android.media.AudioManager

object AudioFocusApi {
  /** Nothing to set up on API 26 and above. */
  fun prepare() {}

  fun newBuilder(gain: Int): AudioFocusRequest.Builder = AudioFocusRequest.Builder(gain)

  fun abandonFocusRequest(manager: AudioManager, request: AudioFocusRequest): Int =
    manager.abandonAudioFocusRequest(request)
}
