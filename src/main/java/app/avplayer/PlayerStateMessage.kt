/*
 * Holds one player status snapshot and flattens it into the nine-entry list that the codec sends
 * under tag 133. Equality and hashing both go through that list, so a new field means changing
 * toList and the codec's read indices together.
 */
package app.avplayer

import messaging.MessageUtils

/** Player state sent over the channel as a flat list. */
data class PlayerStateMessage(
    val textureId: Long,
    val state: PlayerState,
    val position: Long,
    val duration: Long,
    val bufferedPosition: Long,
    val width: Long,
    val height: Long,
    val errorCode: String?,
    val errorMessage: String?,
) {
    fun toList(): List<Any?> {
        return listOf<Any?>(textureId, state, position, duration, bufferedPosition, width, height, errorCode, errorMessage)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PlayerStateMessage) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessageUtils.deepEquals(toList(), other.toList())
    }

    override fun hashCode(): Int = toList().hashCode()
}
