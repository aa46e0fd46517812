package app.device

import android.media.AudioManager

/** Passes each audio focus change to [controller]; [kind] tells which request made it. */
class AudioFocusListener(
    val controller: AudioFocusController,
    val kind: Int,
) : AudioManager.OnAudioFocusChangeListener {
    /**
     * kind is not read; every change reaches the controller the same way.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        controller.onAudioFocusChange(focusChange)
    }
}
