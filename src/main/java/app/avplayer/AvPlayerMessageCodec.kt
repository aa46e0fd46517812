/*
 * Encodes and decodes the channel's custom types on top of the standard message codec, with one
 * instance per variant. Variant 0 covers player state, data source kind and the create,
 * set-data-source and player-state messages, and any other variant covers the two flag messages.
 * Each custom value is written as a one-byte tag followed by a standard-encoded payload: a widened
 * number for an enum, or a flat list for a message. readValueOfType reverses this by tag. Tags 129
 * and 130 mean different types in each variant, so both sides of the channel must use the same
 * variant.
 */
package app.avplayer

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Message codec for the player channel. [variant] 0 handles the player messages,
 * any other value handles the flag messages.
 */
internal class AvPlayerMessageCodec(private val variant: Int) :
    StandardMessageCodec() {
    /**
     * Tags not listed here fall through to the standard codec. A message payload that is not a
     * list makes its branch return null rather than a message.
     */
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return if (variant == 0) {
            when (type) {
                129.toByte() -> {
                    // The enum arrives as a Long and is narrowed to Int before the lookup by raw
                    // value; a null payload yields null.
                    return (readValue(buffer) as Long?)?.let {
                        PlayerState.ofRaw(it.toInt())
                    }
                }

                130.toByte() -> {
                    return (readValue(buffer) as Long?)?.let {
                        DataSourceKind.ofRaw(it.toInt())
                    }
                }

                131.toByte() -> {
                    return (readValue(buffer) as? List<Any?>)?.let {
                        // List positions must match the order CreateMessage's toList writes: five
                        // entries, with the last two non-null booleans.
                        CreateMessage(
                            it[0] as String,
                            it[1] as DataSourceKind?,
                            it[2] as Map<String?, Any?>?,
                            it[3] as Boolean,
                            it[4] as Boolean
                        )
                    }
                }

                132.toByte() -> {
                    return (readValue(buffer) as? List<Any?>)?.let {
                        SetDataSourceMessage(
                            it[0] as Long,
                            it[1] as String,
                            it[2] as DataSourceKind?,
                            it[3] as Map<String?, Any?>?,
                            it[4] as Boolean,
                            it[5] as Boolean
                        )
                    }
                }

                133.toByte() -> {
                    return (readValue(buffer) as? List<Any?>)?.let {
                        // There are nine entries, in the order PlayerStateMessage.toList writes
                        // them. Index 1 is already a PlayerState, because this same method handles
                        // its tag 129 during the nested read.
                        PlayerStateMessage(
                            it[0] as Long,
                            it[1] as PlayerState,
                            it[2] as Long,
                            it[3] as Long,
                            it[4] as Long,
                            it[5] as Long,
                            it[6] as Long,
                            it[7] as String?,
                            it[8] as String?
                        )
                    }
                }

                else -> super.readValueOfType(type, buffer)
            }
        } else {
            when (type) {
                129.toByte() -> {
                    return (readValue(buffer) as? List<Any?>)?.let {
                        FlagMessage(it[0] as Boolean?)
                    }
                }

                130.toByte() -> {
                    return (readValue(buffer) as? List<Any?>)?.let {
                        FlagStateMessage(it[0] as Boolean?)
                    }
                }

                else -> super.readValueOfType(type, buffer)
            }
        }
    }

    /**
     * Mirrors readValueOfType: each custom value gets its tag byte, then its payload is written
     * through this same method, so custom values nested inside lists are tagged too.
     */
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        if (variant == 0) {
            when (value) {
                is PlayerState -> {
                    stream.write(129)
                    // The raw enum value is widened to Long to match the Long cast the reader
                    // applies.
                    writeValue(stream, value.value.toLong())
                }

                is DataSourceKind -> {
                    stream.write(130)
                    writeValue(stream, value.value.toLong())
                }

                is CreateMessage -> {
                    stream.write(131)
                    writeValue(stream, value.toList())
                }

                is SetDataSourceMessage -> {
                    stream.write(132)
                    writeValue(stream, value.toList())
                }

                is PlayerStateMessage -> {
                    stream.write(133)
                    writeValue(stream, value.toList())
                }

                else -> super.writeValue(stream, value)
            }
        } else {
            when (value) {
                is FlagMessage -> {
                    stream.write(129)
                    // A flag message has a single field but is still wrapped in a one-element
                    // list, because the reader expects a list and takes index 0.
                    writeValue(stream, listOf(value.value))
                }

                is FlagStateMessage -> {
                    stream.write(130)
                    writeValue(stream, listOf(value.value))
                }

                else -> super.writeValue(stream, value)
            }
        }
    }
}
