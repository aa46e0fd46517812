package app.avplayer

/** Sends the player's state every [INTERVAL_MS] until the player is disposed. */
internal class PositionUpdater(private val instance: PlayerInstance) : Runnable {
  override fun run() {
    // A disposed player ends the loop here; otherwise it reposts itself, two updates a second.
    if (instance.player == null) return
    instance.sendState()
    instance.handler.postDelayed(this, INTERVAL_MS)
  }

  companion object {
    const val INTERVAL_MS = 500L
  }
}
