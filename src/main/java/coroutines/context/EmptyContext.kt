package coroutines.context

import java.io.Serializable

/** A [CoroutineContext] without any elements. Adding a context to it gives that context back. */
object EmptyContext : CoroutineContext, Serializable {

  override fun get(key: CoroutineKey): CoroutineElement? = null

  override fun <R> fold(initial: R, operation: (R, CoroutineElement) -> R): R = initial

  override fun plus(context: CoroutineContext): CoroutineContext = context

  override fun minusKey(key: CoroutineKey): CoroutineContext = this

  override fun hashCode(): Int = 0

  override fun toString(): String = "EmptyCoroutineContext"

  @Suppress("ConstPropertyName", "RedundantVisibilityModifier")
  private const val serialVersionUID = 0L

  /**
   * Deserialization returns the single instance, so identity checks such as === EmptyContext still
   * hold afterwards.
   */
  private fun readResolve(): Any = EmptyContext
}
