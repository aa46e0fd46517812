// Stand-in for the Flutter engine's side: an in-process messenger that hands each message's bytes to
// the handler set for its channel (a channel without one replies null, as the engine does), and a
// texture registry that gives out numbered SurfaceTextures.
package io.flutter.embedding.engine

import android.graphics.SurfaceTexture
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.TextureRegistry
import java.nio.ByteBuffer

class InProcessMessenger : BinaryMessenger {
  val handlers = LinkedHashMap<String, BinaryMessenger.BinaryMessageHandler>()

  override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
    val handler = handlers[channel]
    if (handler == null) callback?.reply(null) else handler.onMessage(message) { callback?.reply(it) }
  }

  override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }
}

class InProcessTextureRegistry : TextureRegistry {
  private var nextId = 0L
  val released = mutableSetOf<Long>()

  override fun createSurfaceTexture() = object : TextureRegistry.SurfaceTextureEntry {
    private val id = nextId++
    private val texture = SurfaceTexture(id.toInt())
    override fun id() = id
    override fun surfaceTexture() = texture
    override fun release() {
      texture.release()
      released += id
    }
  }
}
