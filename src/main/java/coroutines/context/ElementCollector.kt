package coroutines.context

import kotlin.jvm.internal.Ref

/** One [CoroutineContext.fold] function that stores each element in [elements] at the position
 *   held by [index], then moves [index] on by one. */
class ElementCollector(
  @JvmField val elements: Array<CoroutineContext>,
  @JvmField val index: Ref.IntRef
) : (Unit, CoroutineElement) -> Unit {

  override fun invoke(unit: Unit, element: CoroutineElement) {
    // Writes at the current index, then advances it; a call past the array's end throws
    // ArrayIndexOutOfBoundsException.
    elements[index.element++] = element
  }
}
