package messaging

/** Equality for channel messages: lists, maps and arrays compare by content, other values by equals. */
object MessageUtils {
  /**
   * List order matters, map order does not; arrays match only arrays, so listOf(1) and arrayOf(1)
   * differ.
   */
  fun deepEquals(a: Any?, b: Any?): Boolean = when {
    a is List<*> && b is List<*> -> a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    a is Map<*, *> && b is Map<*, *> -> a.size == b.size && a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
    a is Array<*> && b is Array<*> -> deepEquals(a.asList(), b.asList())
    else -> a == b
  }
}
