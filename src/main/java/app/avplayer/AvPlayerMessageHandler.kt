/*
 * Receives messages for one player-control operation over a Flutter BasicMessageChannel and
 * applies them to the players held in the plugin's players map, which is keyed by texture id. Each
 * handler object is bound to a single type code when it is built, so onMessage sends every message
 * it gets to one private method. create builds a PlayerInstance on a new surface texture and
 * stores it under that texture's id, which later calls pass back as playerId; dispose removes and
 * releases it. Successful calls reply with a one-element list, and failures reply with wrapError
 * of a FlutterError carrying a string code.
 */
package app.avplayer

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Rational
import cast.CastSessionManager
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.view.TextureRegistry

class AvPlayerMessageHandler(
    @JvmField val plugin: AvPlayerPlugin,
    @JvmField val type: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // Any code outside 0 to 13, including a negative one, falls through to pause.
        when (type) {
            0 -> seekTo(message, reply)
            1 -> setDataSource(message, reply)
            2 -> setPlaybackSpeed(message, reply)
            3 -> setVolume(message, reply)
            4 -> setLooping(message, reply)
            5 -> openInSystemPlayer(message, reply)
            6 -> create(message, reply)
            7 -> isPipAvailable(message, reply)
            8 -> startPip(message, reply)
            9 -> exitPip(message, reply)
            10 -> canCast(message, reply)
            11 -> startCast(message, reply)
            12 -> dispose(message, reply)
            13 -> play(message, reply)
            else -> pause(message, reply)
        }
    }

    private fun play(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // A message that is not a list, or whose first item is not a Long, throws here outside any
        // try, before a reply is sent.
        val args = message as List<*>
        val playerId = args[0] as Long
        // An unknown id or an instance without a player is ignored, and the call still replies
        // with success.
        val instance = plugin.players[playerId]
        instance?.player?.run { Q(true) }
        reply.reply(listOf(null))
    }

    private fun pause(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        val instance = plugin.players[playerId]
        instance?.player?.run { Q(false) }
        reply.reply(listOf(null))
    }

    private fun dispose(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        // Removing the entry before dispose means later messages and pending screenshot callbacks
        // for this id find nothing, and an unknown id is a no-op.
        val player = plugin.players.remove(playerId)
        player?.dispose()
        reply.reply(listOf(null))
    }

    private fun setLooping(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        val loop = args[1] as Boolean
        // Repeat mode 1 while looping, 0 otherwise
        plugin.players[playerId]?.player?.S(if (loop) 1 else 0)
        reply.reply(listOf(null))
    }

    private fun setVolume(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        val volume = args[1] as Double
        // The Double from the channel is narrowed to Float, so values beyond Float precision are
        // rounded; an unknown id still replies with success.
        plugin.players[playerId]?.run {
            val floatVolume = volume.toFloat()
            android.util.Log.d("AvPlayerInstance", "setVolume called with: $floatVolume")
            player?.run {
                V(floatVolume)
                b0()
                val currentVolume = b0
                b0()
                b0()
                android.util.Log.d("AvPlayerInstance", "Volume set - new volume: $currentVolume, deviceVolume: 0, isDeviceMuted: false")
            }
        }
        reply.reply(listOf(null))
    }

    private fun setPlaybackSpeed(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        val speed = args[1] as Double
        // Speed arrives as a Double and is narrowed to Float; an unknown id or a missing player
        // leaves the speed unchanged while the reply still reports success.
        plugin.players[playerId]?.let { instance ->
            val floatSpeed = speed.toFloat()
            instance.player?.let { video ->
                video.b0()
                // Keep the current pitch, only the speed changes
                val parameters = video.j0.o
                video.R(a0.H_2(floatSpeed, parameters.b))
            }
        }
        reply.reply(listOf(null))
    }

    private fun seekTo(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        // The position is passed on as a Long without conversion; with an unknown id no seek
        // happens, but success is still replied.
        val position = args[1] as Long

        plugin.players[playerId]?.apply {
            player?.run { s(y(), position) }
        }
        reply.reply(listOf(null))
    }

    private fun openInSystemPlayer(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val url = args[0] as String
        val title = args[1] as String?

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), "video/*")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            if (title != null) {
                intent.putExtra(Intent.EXTRA_TITLE, title)
            }

            plugin.context.startActivity(intent)
            reply.reply(listOf(null))
        } catch (e: Exception) {
            // A failure such as no app handling the intent, which raises
            // ActivityNotFoundException, becomes system_player_error instead of propagating.
            reply.reply(wrapError(FlutterError("system_player_error", e.message, null)))
        }
    }

    private fun create(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val msg = args[0] as CreateMessage
        // Declared outside try so that the catch block can release whatever was built before the
        // failure.
        var textureEntry: TextureRegistry.SurfaceTextureEntry? = null
        var instance: PlayerInstance? = null
        try {
            textureEntry = plugin.textureRegistry.createSurfaceTexture()
            val textureId = textureEntry.id()

            instance = PlayerInstance(plugin.context, textureEntry, plugin.flutterApi)

            // Setup data‐source, dropping headers with a null key or value
            instance.setDataSource(
                msg.uri,
                msg.kind,
                msg.headers
                    ?.filterKeys { it != null }
                    ?.mapKeys { it.key!! }
                    ?.filterValues { it != null }
                    ?.mapValues { it.value!! },
                msg.flag,
            )

            // The player is stored only after setDataSource succeeds, so a failed create leaves no
            // entry under this id.
            plugin.players[textureId] = instance

            // Three screenshot attempts run on mainHandler at 150, 300 and 500 ms. Each one looks
            // the id up again, so an attempt is skipped if the player was disposed in between, and
            // each capture with a path is reported to Flutter under the same cache key.
            listOf(150L, 300L, 500L).forEach { delay ->
                plugin.mainHandler.postDelayed({
                    plugin.players[textureId]?.saveScreenshot("avplayer_texture") { path, width, height ->
                        if (path != null) {
                            val thumbnailInfo = ThumbnailInfo(
                                cacheKey = "avplayer_texture",
                                thumbnailPath = path,
                                width = width.toLong(),
                                height = height.toLong()
                            )
                            plugin.flutterApi?.onCacheUpdated(textureId, thumbnailInfo) { result ->
                                result.onFailure { error -> }
                            }
                        }
                    }
                }, delay)
            }

            // The reply value is the texture id, which is the key that later calls pass as
            // playerId.
            reply.reply(listOf(textureId))
        } catch (err: Exception) {
            // Any failure while creating the texture, player or data source becomes a create_error
            // rather than an exception across the channel. Nothing stores what was built, so it is
            // released here: the player with its surface and texture, or the texture alone.
            if (instance != null) instance.dispose() else textureEntry?.release()
            reply.reply(wrapError(FlutterError("create_error", err.message, null)))
        }
    }

    private fun setDataSource(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val msg = args[0] as SetDataSourceMessage
        try {
            // An unknown playerId skips the data source change yet still replies with success.
            // Headers such as {a=1, null=2, b=null} reach the player as {a=1}, and a null map
            // stays null.
            val instance = plugin.players[msg.playerId]
            // Headers with a null key or value are dropped
            instance?.setDataSource(
                msg.uri,
                msg.kind,
                msg.headers
                    ?.filterKeys { it != null }
                    ?.mapKeys { it.key!! }
                    ?.filterValues { it != null }
                    ?.mapValues { it.value!! },
                msg.flag,
            )
            reply.reply(listOf(null))
        } catch (err: Exception) {
            reply.reply(wrapError(FlutterError("set_data_source_error", err.message, null)))
        }
    }

    private fun isPipAvailable(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        // The feature is queried only on API 26 (O) and later; older devices report false.
        val available = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            plugin.context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        } else {
            false
        }
        reply.reply(listOf(available))
    }

    private fun startPip(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long
        
        val activity = plugin.activity
        if (activity == null) {
            reply.reply(wrapError(FlutterError("no_activity", "No activity available", null)))
            return
        }
        
        // PictureInPictureParams exists only from API 26, so older versions stop here with
        // not_supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            reply.reply(wrapError(FlutterError("not_supported", "PiP requires Android 8.0+", null)))
            return
        }
        
        try {
            // Get aspect ratio from player if available
            val player = plugin.players[playerId]
            // Uses the player's size when both sides are positive, so 1280 by 720 gives
            // Rational(1280, 720). An unknown id or a zero size falls back to 16:9.
            val aspectRatio = if (player != null && player.width > 0 && player.height > 0) {
                Rational(player.width, player.height)
            } else {
                Rational(16, 9) // Default aspect ratio
            }
            
            val params = PictureInPictureParams.Builder()
                .setAspectRatio(aspectRatio)
                .build()
            
            // A false result means the system refused, which is reported as pip_failed; exceptions
            // from building the params or entering the mode become pip_error.
            val success = activity.enterPictureInPictureMode(params)
            if (success) {
                reply.reply(listOf(null))
            } else {
                reply.reply(wrapError(FlutterError("pip_failed", "Failed to enter PiP mode", null)))
            }
        } catch (e: Exception) {
            reply.reply(wrapError(FlutterError("pip_error", e.message, null)))
        }
    }

    private fun exitPip(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long

        // Needs an attached activity, the same as startPip, and replies no_activity otherwise.
        val activity = plugin.activity
        if (activity == null) {
            reply.reply(wrapError(FlutterError("no_activity", "No activity available", null)))
            return
        }

        try {
            // Move task to background
            activity.moveTaskToBack(false)
            reply.reply(listOf(null))
        } catch (e: Exception) {
            reply.reply(wrapError(FlutterError("pip_exit_error", e.message, null)))
        }
    }

    private fun canCast(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long

        try {
            // The CastSessionManager is created lazily on the plugin and shared with startCast, so
            // whichever call runs first builds it.
            if (plugin.castSessionManager == null) {
                plugin.castSessionManager = CastSessionManager(plugin.context)
            }
            val available = plugin.castSessionManager?.isCastAvailable() ?: false
            reply.reply(listOf(available))
        } catch (e: Exception) {
            // Any failure, including one during construction, is reported as false instead of an
            // error.
            reply.reply(listOf(false))
        }
    }

    private fun startCast(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<*>
        val playerId = args[0] as Long

        try {
            if (plugin.castSessionManager == null) {
                plugin.castSessionManager = CastSessionManager(plugin.context)
            }
            // Both callbacks are empty, so the reply only reports that startCast returned without
            // throwing.
            plugin.castSessionManager?.startCast(
                {},
                {},
            )
            reply.reply(listOf(null))
        } catch (e: Exception) {
            reply.reply(wrapError(FlutterError("cast_error", e.message, null)))
        }
    }
}
