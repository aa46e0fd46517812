/*
 * Builds a context as a chain of nodes, each holding one element and the rest of the context to
 * its left. Lookup, folding, key removal, equality and serialization all walk that chain.
 */
package coroutines.context

import java.io.Serializable
import kotlin.jvm.internal.Ref

/** A context made of an outer [element] and the [left] context inside it. */
class CombinedContext(
  @JvmField val element: CoroutineElement,
  @JvmField val left: CoroutineContext
) : CoroutineContext, Serializable {

  override fun get(key: CoroutineKey): CoroutineElement? {
    var cur = this
    while (true) {
      // The outer element is checked first, then the loop steps left; the innermost left is a
      // plain context and answers the last lookup.
      cur.element[key]?.let { return it }
      val next = cur.left
      if (next is CombinedContext) cur = next else return next[key]
    }
  }

  override fun <R> fold(initial: R, operation: (R, CoroutineElement) -> R): R =
    operation(left.fold(initial, operation), element)

  /**
   * With element B and left A, removing A's key returns B alone rather than a one-element node. A
   * left that comes back unchanged returns this same object.
   */
  override fun minusKey(key: CoroutineKey): CoroutineContext {
    element[key]?.let { return left }
    val newLeft = left.minusKey(key)
    return when {
      newLeft === left -> this
      newLeft === EmptyContext -> element
      else -> CombinedContext(element, newLeft)
    }
  }

  private fun size(): Int = fold(0) { count, _ -> count + 1 }

  private fun contains(element: CoroutineElement): Boolean = get(element.key) == element

  override fun equals(other: Any?): Boolean =
    this === other || other is CombinedContext && other.size() == size() &&
      other.fold(true) { all, element -> all && contains(element) }

  /**
   * The hashes are summed down the chain, so order does not count, which matches equals comparing
   * only size and membership.
   */
  override fun hashCode(): Int = left.hashCode() + element.hashCode()

  override fun toString(): String = "[" + fold("" as Any, FoldOperator(0)) + "]"

  private fun writeReplace(): Any {
    val elements = arrayOfNulls<CoroutineContext>(size())
    @Suppress("UNCHECKED_CAST")
    fold(Unit, ElementCollector(elements as Array<CoroutineContext>, Ref.IntRef()))
    return Serialized(elements)
  }

  /** The serialized form: the elements in fold order, added back together on reading. */
  private class Serialized(private val elements: Array<CoroutineContext>) : Serializable {
    private fun readResolve(): Any = elements.fold(EmptyContext as CoroutineContext, CoroutineContext::plus)
  }
}
