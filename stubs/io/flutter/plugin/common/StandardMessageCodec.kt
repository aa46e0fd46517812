// Stand-in for Flutter's StandardMessageCodec: encodes null, Boolean, Int, Long, Double, String, List
// and Map to bytes (a type byte, then the value; sizes as four bytes) and reads them back. Subclasses
// add their own types through writeValue and readValueOfType.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class StandardMessageCodec : MessageCodec<Any?> {
  override fun encodeMessage(message: Any?): ByteBuffer? =
    message?.let { ByteBuffer.wrap(ByteArrayOutputStream().also { stream -> writeValue(stream, it) }.toByteArray()) }

  override fun decodeMessage(message: ByteBuffer?): Any? {
    if (message == null) return null
    return readValue(message).also { require(!message.hasRemaining()) { "Message corrupted" } }
  }

  protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // Writes big-endian with no padding, and rejects Byte, Short, Float and arrays, all of which
    // Flutter's codec encodes (in native byte order, with doubles aligned to eight bytes).
    when (value) {
      null -> stream.write(0)
      true -> stream.write(1)
      false -> stream.write(2)
      is Int -> stream.write(3).also { stream.write(ByteBuffer.allocate(4).putInt(value).array()) }
      is Long -> stream.write(4).also { stream.write(ByteBuffer.allocate(8).putLong(value).array()) }
      is Double -> stream.write(6).also { stream.write(ByteBuffer.allocate(8).putDouble(value).array()) }
      is String -> value.toByteArray().let { stream.write(7); writeSize(stream, it.size); stream.write(it) }
      is List<*> -> {
        stream.write(12)
        writeSize(stream, value.size)
        value.forEach { writeValue(stream, it) }
      }
      is Map<*, *> -> {
        stream.write(13)
        writeSize(stream, value.size)
        value.forEach { (k, v) -> writeValue(stream, k); writeValue(stream, v) }
      }
      else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
    }
  }

  /**
   * Always four bytes; Flutter's codec writes one, three or five, by size.
   */
  private fun writeSize(stream: ByteArrayOutputStream, size: Int) = stream.write(ByteBuffer.allocate(4).putInt(size).array())

  protected fun readValue(buffer: ByteBuffer): Any? {
    require(buffer.hasRemaining()) { "Message corrupted" }
    return readValueOfType(buffer.get(), buffer)
  }

  protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
    0 -> null
    1 -> true
    2 -> false
    3 -> buffer.int
    4 -> buffer.long
    6 -> buffer.double
    7 -> String(ByteArray(buffer.int).also { buffer.get(it) })
    12 -> List(buffer.int) { readValue(buffer) }
    13 -> LinkedHashMap<Any?, Any?>().also { map -> repeat(buffer.int) { map[readValue(buffer)] = readValue(buffer) } }
    else -> throw IllegalArgumentException("Message corrupted")
  }
}
