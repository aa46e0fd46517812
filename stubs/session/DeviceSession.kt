// Stands in for the Facebook SDK's device session id: one random id per process.
package session

import java.util.UUID

object DeviceSession {
  private val id = UUID.randomUUID().toString()

  fun sessionId(): String = id
}
