package app.device

import android.content.Context
import android.media.AudioManager

import audio.AudioConfig

/** The player side that audio focus needs: its audio settings and the system audio service. */
class Player(context: Context, var audioConfig: AudioConfig) {
    val audioService = AudioService(context)
}

class AudioService(private val context: Context) {
    /**
     * Looked up from the context on each call rather than kept.
     */
    fun getAudioManager(): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
