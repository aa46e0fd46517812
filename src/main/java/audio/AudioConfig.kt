package audio

import android.media.AudioAttributes
import android.media.AudioManager

/** The player's audio settings: the focus gain it asks for and the attributes of its sound. */
class AudioConfig(
    val focusGain: Int = AudioManager.AUDIOFOCUS_GAIN,
    val usage: Int = AudioAttributes.USAGE_MEDIA,
    val contentType: Int = AudioAttributes.CONTENT_TYPE_MOVIE,
) {
    /**
     * Builds new attributes on each call; the defaults give media usage with movie content.
     */
    fun getAudioAttributes(): AudioAttributes =
        AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build()
}
