// Stand-in for Flutter's BasicMessageChannel and MessageCodec: a named channel whose messages a codec
// turns into bytes for the messenger.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec<T> {
  fun encodeMessage(message: T?): ByteBuffer?
  fun decodeMessage(message: ByteBuffer?): T?
}

class BasicMessageChannel<T>(
  private val messenger: BinaryMessenger,
  private val name: String,
  private val codec: MessageCodec<T>
) {
  fun interface MessageHandler<T> {
    fun onMessage(message: T?, reply: Reply<T>)
  }

  fun interface Reply<T> {
    fun reply(reply: T?)
  }

  fun send(message: T?, callback: Reply<T>? = null) {
    messenger.send(name, codec.encodeMessage(message), callback?.let { BinaryMessenger.BinaryReply { bytes -> it.reply(codec.decodeMessage(bytes)) } })
  }

  fun setMessageHandler(handler: MessageHandler<T>?) {
    messenger.setMessageHandler(name, handler?.let {
      // Flutter catches a handler's RuntimeException, logs it and replies null; here it reaches
      // the sender.
      BinaryMessenger.BinaryMessageHandler { bytes, reply ->
        it.onMessage(codec.decodeMessage(bytes)) { value -> reply.reply(codec.encodeMessage(value)) }
      }
    })
  }
}
