package coroutines.context

/** An indexed set of [CoroutineElement]s, each found by its [CoroutineKey]. */
interface CoroutineContext {

  /** Returns the element with [key], or null. */
  operator fun get(key: CoroutineKey): CoroutineElement?

  /** Accumulates [initial] over the elements, from the innermost to the outermost. */
  fun <R> fold(initial: R, operation: (R, CoroutineElement) -> R): R

  /** Returns a context holding the elements of both; those of [context] replace ones with the same key. */
  operator fun plus(context: CoroutineContext): CoroutineContext =
    if (context === EmptyContext) this else context.fold(this as Any, FoldOperator(1)) as CoroutineContext

  /** Returns this context without the element with [key]. */
  fun minusKey(key: CoroutineKey): CoroutineContext
}

/** Key of a [CoroutineElement]. */
interface CoroutineKey

/** A context of one element, found under its own [key]. */
interface CoroutineElement : CoroutineContext {
  /**
   * get, minusKey and CombinedContext compare this key with ==.
   */
  val key: CoroutineKey

  /**
   * An element is a context of itself, found only under its own key.
   */
  override fun get(key: CoroutineKey): CoroutineElement? = if (this.key == key) this else null

  override fun <R> fold(initial: R, operation: (R, CoroutineElement) -> R): R = operation(initial, this)

  /**
   * Removing its own key leaves EmptyContext; any other key leaves it unchanged.
   */
  override fun minusKey(key: CoroutineKey): CoroutineContext = if (this.key == key) EmptyContext else this
}

/** Key of the element that [FoldOperator] keeps outermost, whatever is added after it. */
object ContextKey : CoroutineKey
