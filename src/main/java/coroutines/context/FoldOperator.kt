package coroutines.context

/** One [CoroutineContext.fold] function. With [kind] 0 it joins the elements' strings with ", ";
 * otherwise it adds each element to the accumulated context and keeps the [ContextKey] element
 * last. */
class FoldOperator(@JvmField val kind: Int) :
  (Any, CoroutineElement) -> Any {

  override fun invoke(acc: Any, element: CoroutineElement): Any =
    when (kind) {
      0 -> (acc as String).let {
        if (it.isEmpty()) {
          element.toString()
        }
        else "$it, $element"
      }
      else -> (acc as CoroutineContext).let {
        val key = element.key
        // Removing the element's own key first makes a later element replace an earlier one with
        // the same key.
        val removed = it.minusKey(key)
        when {
          removed === EmptyContext -> element
          else -> {
            // The ContextKey element is taken out and re-added outermost, so it keeps that place
            // whatever else is added.
            val interceptor = removed[ContextKey]
            if (interceptor == null) CombinedContext(element, removed)
            else {
              val left = removed.minusKey(ContextKey)
              when {
                left === EmptyContext -> CombinedContext(interceptor, element)
                else ->
                  CombinedContext(interceptor,
                    CombinedContext(element, left))
              }
            }
          }
        }
      }
    }
}
