package app.avplayer

/** An error sent back to Flutter as [code], [message] and [details]. */
class FlutterError(val code: String, override val message: String? = null, val details: Any? = null) : Throwable(message)

/** The failure reply of a host call: code, message, details. */
fun wrapError(error: FlutterError): List<Any?> = listOf(error.code, error.message, error.details)

/**
 * value is the number sent on the channel; ofRaw gives null for a number with no entry, e.g. 8.
 */
enum class PlayerState(val value: Int) {
  IDLE(0), INITIALIZING(1), BUFFERING(2), READY(3), PLAYING(4), PAUSED(5), ENDED(6), ERROR(7);

  companion object {
    fun ofRaw(raw: Int) = entries.firstOrNull { it.value == raw }
  }
}

/**
 * Same rule as PlayerState: ofRaw(2) is null.
 */
enum class DataSourceKind(val value: Int) {
  HLS(0), FLV(1);

  companion object {
    fun ofRaw(raw: Int) = entries.firstOrNull { it.value == raw }
  }
}

/** A new player's source; [flag] starts playback once ready. */
data class CreateMessage(val uri: String, val kind: DataSourceKind?, val headers: Map<String?, Any?>?, val flag: Boolean, val extra: Boolean) {
  /**
   * The list keeps declaration order, so the receiver reads each field at a fixed index.
   */
  fun toList(): List<Any?> = listOf(uri, kind, headers, flag, extra)
}

/** A new source for player [playerId]; [flag] starts playback once ready. */
data class SetDataSourceMessage(val playerId: Long, val uri: String, val kind: DataSourceKind?, val headers: Map<String?, Any?>?, val flag: Boolean, val extra: Boolean) {
  fun toList(): List<Any?> = listOf(playerId, uri, kind, headers, flag, extra)
}

/**
 * Round-trips through AvPlayerMessageCodec(1), not the default variant 0.
 */
data class FlagMessage(val value: Boolean?)

data class FlagStateMessage(val value: Boolean?)

/** A saved screenshot of a player's texture. */
data class ThumbnailInfo(val cacheKey: String, val thumbnailPath: String, val width: Long, val height: Long) {
  /**
   * Sent as the second item of onCacheUpdated, after the texture id.
   */
  fun toList(): List<Any?> = listOf(cacheKey, thumbnailPath, width, height)
}
