package app.avplayer

import android.os.Handler
import android.os.Looper

/** Sends the player's state every [INTERVAL_MS] until the player is disposed. */
internal class PositionUpdater(private val instance: PlayerInstance) : Runnable {
  private val handler = Handler(Looper.getMainLooper())

  override fun run() {
    if (instance.player == null) return
    instance.sendState()
    handler.postDelayed(this, INTERVAL_MS)
  }

  companion object {
    const val INTERVAL_MS = 500L
  }
}
