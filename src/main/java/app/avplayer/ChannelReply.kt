/*
 * Handles the reply to an outgoing Flutter channel message by turning a failure into a
 * Result.failure holding a FlutterError, which it passes to the optional ValueMapper. A List reply
 * with more than one element is read as code, message and details. A List with zero or one element
 * produces no callback. Any non-List reply, null included, is reported as a channel-error that
 * names the channel.
 */
package app.avplayer

import F2.d_2
import L2.n_2
import R2.a_2
import io.flutter.plugin.common.BasicMessageChannel

internal class ChannelReply(
  private val valueMapper: ValueMapper?,
  private val channelName: String,
  private val handlerType: Int
) : BasicMessageChannel.Reply<Any?>, n_2 {

  /**
   * This constructor passes no mapper, so replies on it invoke nothing.
   */
  constructor(channelName: String) : this(null, channelName, 3)

  override fun reply(reply: Any?) {
    // Every handlerType value, including this constructor's 3, runs the same checks.
    when (handlerType) {
      0 -> {
        if (reply is List<*>) {
          if (reply.size > 1) {
            valueMapper?.invoke(
              Result.failure<Unit>(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
            )
          }
        } else {
          valueMapper?.invoke(
            Result.failure<Unit>(FlutterError("channel-error", "Unable to establish connection on channel: '${channelName}'.", ""))
          )
        }
      }
      1 -> {
        if (reply is List<*>) {
          if (reply.size > 1) {
            valueMapper?.invoke(
              Result.failure<Unit>(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
            )
          }
        } else {
          valueMapper?.invoke(
            Result.failure<Unit>(FlutterError("channel-error", "Unable to establish connection on channel: '${channelName}'.", ""))
          )
        }
      }
      else -> {
        if (reply is List<*>) {
          if (reply.size > 1) {
            valueMapper?.invoke(
              Result.failure<Unit>(FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?))
            )
          }
        } else {
          valueMapper?.invoke(
            Result.failure<Unit>(FlutterError("channel-error", "Unable to establish connection on channel: '${channelName}'.", ""))
          )
        }
      }
    }
  }

  /**
   * When success is true, builds a_2 from the channel name and passes its a and its string form to
   * d_2.A only when b and c are both set. Any exception thrown on that path is swallowed.
   */
  override fun c(success: Boolean) {
    if (success) {
      try {
        a_2(channelName).let { pigeonVar_channel ->
          if (pigeonVar_channel.b != null && pigeonVar_channel.c != null) {
            d_2.A(pigeonVar_channel.a, pigeonVar_channel.toString())
          }
        }
      } catch (_: Exception) {}
    }
  }
}
